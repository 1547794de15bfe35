package org.bukkit.inventory;

import java.util.Arrays;

/**
 * Stand-in for Bukkit's Inventory (not the real one): a fixed number of slots, empty ones null.
 */
public class Inventory {
    private final ItemStack[] slots;

    public Inventory(int size) {
        slots = new ItemStack[size];
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    public void setContents(ItemStack[] items) {
        // Too many items throw ArrayIndexOutOfBoundsException here, where Bukkit throws
        // IllegalArgumentException.
        Arrays.fill(slots, null);
        System.arraycopy(items, 0, slots, 0, items.length);
    }
}
