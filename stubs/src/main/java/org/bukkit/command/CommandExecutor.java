package org.bukkit.command;

/**
 * Stand-in for Bukkit's CommandExecutor (not the real one): false shows the sender the usage.
 */
public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
