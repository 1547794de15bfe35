package com.sk89q.worldedit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import org.bukkit.World;

/**
 * Stand-in for WorldEdit's LocalSession (not the real one): a player's two selected corners.
 */
public class LocalSession {
    public BlockVector3 pos1;
    public BlockVector3 pos2;

    /**
     * The cuboid between the corners, or null while one is missing.
     */
    public Region getSelection(World world) {
        // An unfinished selection gives null here; WorldEdit's getSelection throws
        // IncompleteRegionException instead.
        return pos1 == null || pos2 == null ? null : new Region(pos1, pos2);
    }
}
