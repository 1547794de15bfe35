package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Stand-in for Bukkit's Container state (not the real one): its inventory is the block's live one.
 */
public class Container extends BlockState implements InventoryHolder {

    Container(Block block) {
        super(block);
    }

    @Override
    public Inventory getInventory() {
        return block.inventory;
    }
}
