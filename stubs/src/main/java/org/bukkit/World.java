package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/**
 * Stand-in for Bukkit's World (not the real one): its blocks kept in memory, AIR until set, and
 * its entities.
 */
public class World {
    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, key -> new Block(this, x, y, z));
    }

    public List<Entity> getEntities() {
        return entities;
    }

    /**
     * The entities at most dx, dy and dz away from the location on each axis.
     */
    public List<Entity> getNearbyEntities(Location location, double dx, double dy, double dz) {
        return entities.stream().filter(entity -> Math.abs(entity.getLocation().x() - location.x()) <= dx
                && Math.abs(entity.getLocation().y() - location.y()) <= dy
                && Math.abs(entity.getLocation().z() - location.z()) <= dz).toList();
    }
}
