package org.bukkit.block;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;
import org.bukkit.profile.PlayerProfile;

/**
 * Stand-in for Bukkit's Block (not the real one): one block of an in-memory world with its block
 * data, a container's live inventory and a head's owner and profile.
 */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private BlockData data = new BlockData("air");
    Inventory inventory;
    OfflinePlayer skullOwner;
    PlayerProfile skullProfile;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return data.getMaterial();
    }

    public void setType(Material type, boolean applyPhysics) {
        setBlockData(Bukkit.createBlockData(type), applyPhysics);
    }

    public BlockData getBlockData() {
        return data;
    }

    /**
     * A new type drops the old contents and head; a chest starts with an empty inventory.
     */
    public void setBlockData(BlockData blockData, boolean applyPhysics) {
        // applyPhysics is ignored in this stub, unlike Bukkit, where true also updates the
        // neighbouring blocks.
        Material type = blockData.getMaterial();
        if (type != getType()) {
            inventory = type == Material.CHEST ? new Inventory(27) : null;
            skullOwner = null;
            skullProfile = null;
        }
        data = blockData;
    }

    /**
     * A snapshot: a Container for a chest, a Skull for a head.
     */
    public BlockState getState() {
        if (inventory != null) {
            return new Container(this);
        }
        return getType() == Material.PLAYER_HEAD ? new Skull(this) : new BlockState(this);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }
}
