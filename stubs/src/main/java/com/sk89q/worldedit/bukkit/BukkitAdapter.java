package com.sk89q.worldedit.bukkit;

import org.bukkit.World;

/**
 * Stand-in for WorldEdit's BukkitAdapter (not the real one): the stand-in takes worlds as they are.
 */
public final class BukkitAdapter {

    private BukkitAdapter() {
    }

    public static World adapt(World world) {
        return world;
    }
}
