/*
 * Static calls go to the StandInServer constructed last.
 */
package org.bukkit;

import java.util.UUID;

import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for Bukkit's static entry point (not the real one): hands on to the running
 * StandInServer.
 */
public final class Bukkit {
    static StandInServer server;

    private Bukkit() {
    }

    public static World getWorld(String name) {
        return server.world.getName().equals(name) ? server.world : null;
    }

    public static BlockData createBlockData(String data) {
        return new BlockData(data);
    }

    public static BlockData createBlockData(Material material) {
        return new BlockData(material.name());
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return new OfflinePlayer(id);
    }

    /**
     * Ignores the id, unlike Bukkit, whose new profile carries that unique id.
     */
    public static PlayerProfile createPlayerProfile(UUID id) {
        return new PlayerProfile();
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static CommandSender getConsoleSender() {
        return server.console;
    }

    public static void broadcastMessage(String message) {
        server.print("[broadcast] " + message);
    }
}
