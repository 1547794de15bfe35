package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for Bukkit's ItemFrame (not the real one): a frame holding an item, facing one way.
 */
public class ItemFrame extends Entity {
    /**
     * Set only by the constructor here, while Bukkit's ItemFrame can change its item with setItem.
     */
    private final ItemStack item;
    private final BlockFace facing;
    private final boolean visible;
    private final boolean fixed;
    private final boolean glowing;

    public ItemFrame(Location location, ItemStack item, BlockFace facing, boolean visible, boolean fixed, boolean glowing) {
        super(location);
        this.item = item;
        this.facing = facing;
        this.visible = visible;
        this.fixed = fixed;
        this.glowing = glowing;
    }

    public ItemStack getItem() {
        return item;
    }

    public BlockFace getFacing() {
        return facing;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean isGlowing() {
        return glowing;
    }
}
