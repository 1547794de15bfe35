/*
 * Plugin entry point: it builds the managers and registers the arena command on enable, and on
 * disable it saves arenas and stops the reset timer.
 */
package dev.beltatix.conicArena;

import org.bukkit.plugin.java.JavaPlugin;

public final class ConicArena extends JavaPlugin {
    private ArenaManager arenaManager;
    private ConfigManager configManager;
    private AutoResetSystem autoResetSystem;

    @Override
    public void onEnable() {
        // Initialize managers
        configManager = new ConfigManager(this);
        arenaManager = new ArenaManager(this, configManager);
        autoResetSystem = new AutoResetSystem(this, arenaManager, configManager);

        // Register commands
        getCommand("arena").setExecutor(new ArenaCommand(arenaManager, configManager));

        getLogger().info(configManager.getMessage("plugin-enabled"));
    }

    @Override
    public void onDisable() {
        // The null checks cover a disable that follows an onEnable which stopped partway.
        if (arenaManager != null) {
            arenaManager.saveAllArenas();
        }
        if (autoResetSystem != null) {
            autoResetSystem.stopAutoReset();
        }
        getLogger().info(configManager.getMessage("plugin-disabled"));
    }

    // Getters
    public ArenaManager getArenaManager() {
        return arenaManager;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public AutoResetSystem getAutoResetSystem() {
        return autoResetSystem;
    }
}
