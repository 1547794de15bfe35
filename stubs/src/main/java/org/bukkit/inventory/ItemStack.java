package org.bukkit.inventory;

import java.io.Serializable;

import org.bukkit.Material;

/**
 * Stand-in for Bukkit's ItemStack (not the real one): an amount of one material.
 */
public record ItemStack(Material type, int amount) implements Serializable {
}
