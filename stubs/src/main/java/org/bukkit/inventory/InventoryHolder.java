package org.bukkit.inventory;

/**
 * Stand-in for Bukkit's InventoryHolder (not the real one).
 */
public interface InventoryHolder {
    Inventory getInventory();
}
