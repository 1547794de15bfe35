package org.bukkit.profile;

/**
 * Stand-in for Bukkit's PlayerProfile (not the real one): holds a player's textures.
 */
public class PlayerProfile {
    private PlayerTextures textures = new PlayerTextures();

    public PlayerTextures getTextures() {
        return textures;
    }

    public void setTextures(PlayerTextures textures) {
        this.textures = textures;
    }
}
