package org.bukkit;

/**
 * Stand-in for Bukkit's Material (not the real one): a few blocks and items.
 */
public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, COBBLESTONE, OAK_PLANKS, OAK_STAIRS, GLASS, RED_STAINED_GLASS,
    GOLD_BLOCK, CHEST, BARREL, PLAYER_HEAD, DIAMOND, IRON_INGOT, APPLE
}
