package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's PluginManager (not the real one): the loaded plug-ins by name, in load
 * order.
 */
public class PluginManager {
    public final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void enablePlugins() {
        plugins.values().forEach(JavaPlugin::onEnable);
    }

    /**
     * Disables the plug-ins in the reverse of their load order.
     */
    public void disablePlugins() {
        List<JavaPlugin> loaded = new ArrayList<>(plugins.values());
        Collections.reverse(loaded);
        loaded.forEach(JavaPlugin::onDisable);
    }
}
