package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Stand-in for Bukkit's Entity (not the real one): something at a location in a world.
 */
public class Entity {
    private final Location location;

    public Entity(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
