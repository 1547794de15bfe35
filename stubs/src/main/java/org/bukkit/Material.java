package org.bukkit;

/**
 * Stand-in for Bukkit's Material (not the real one): a few blocks and items.
 */
public enum Material {
    AIR, STONE, GOLD_BLOCK, OAK_STAIRS, RED_STAINED_GLASS, CHEST, PLAYER_HEAD, DIAMOND, APPLE
}
