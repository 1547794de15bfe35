package org.bukkit.command;

/**
 * Stand-in for Bukkit's CommandSender (not the real one): the player or the console.
 */
public interface CommandSender {
    void sendMessage(String message);
}
