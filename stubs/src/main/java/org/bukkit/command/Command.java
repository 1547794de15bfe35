package org.bukkit.command;

/**
 * Stand-in for Bukkit's Command (not the real one): what an executor is handed.
 */
public abstract class Command {
}
