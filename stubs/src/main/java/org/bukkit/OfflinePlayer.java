package org.bukkit;

import java.util.UUID;

/**
 * Stand-in for Bukkit's OfflinePlayer (not the real one): a player known by id.
 */
public class OfflinePlayer {
    private final UUID id;

    public OfflinePlayer(UUID id) {
        this.id = id;
    }

    public UUID getUniqueId() {
        return id;
    }
}
