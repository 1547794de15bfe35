package org.bukkit;

import org.bukkit.block.Block;

/**
 * Stand-in for Bukkit's Location (not the real one): a point in a world, equal by world and
 * coordinates.
 */
public record Location(World world, double x, double y, double z) {

    public Block getBlock() {
        return world.getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /**
     * Returns a new Location; Bukkit's add changes this one and returns it.
     */
    public Location add(double dx, double dy, double dz) {
        return new Location(world, x + dx, y + dy, z + dz);
    }
}
