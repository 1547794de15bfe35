package org.bukkit.block;

/**
 * Stand-in for Bukkit's BlockFace (not the real one).
 */
public enum BlockFace {
    /**
     * This stub has only four faces, while Bukkit's BlockFace also has UP, DOWN and the diagonals.
     */
    NORTH, EAST, SOUTH, WEST
}
