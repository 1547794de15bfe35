package com.sk89q.worldedit.math;

/**
 * Stand-in for WorldEdit's BlockVector3 (not the real one): a block position.
 */
public record BlockVector3(int x, int y, int z) {

    public static BlockVector3 at(int x, int y, int z) {
        return new BlockVector3(x, y, z);
    }

    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}
