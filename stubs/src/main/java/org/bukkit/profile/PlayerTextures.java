package org.bukkit.profile;

import java.net.URL;

/**
 * Stand-in for Bukkit's PlayerTextures (not the real one): the skin's address.
 */
public class PlayerTextures {
    private URL skin;

    public URL getSkin() {
        return skin;
    }

    public void setSkin(URL skin) {
        this.skin = skin;
    }
}
