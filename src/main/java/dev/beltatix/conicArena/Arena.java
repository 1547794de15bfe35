/*
 * Captures a cuboid of one world as a list of block snapshots plus serialized container contents,
 * and writes those snapshots back on reset. A capture visits every block between the two corners
 * once, recording an ArenaBlock and, when container saving is on, the inventory under an "x,y,z"
 * key. reset replays the list bottom layer first, either in one pass or in batches from a
 * repeating scheduler task. applyBlockData rebuilds the same key to rejoin each block with its
 * container contents. A new reset cancels a running batched one, so only one runs per arena.
 */
package dev.beltatix.conicArena;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Skull;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class Arena {
    private final String name;
    private final String worldName;
    private final BlockVector3 min;
    private final BlockVector3 max;
    private final List<ArenaBlock> blocks = new ArrayList<>();
    /**
     * Keyed by integer coordinates joined with commas, e.g. "10,64,-3"; applyBlockData and the
     * file code build the same format, so all of them must agree.
     */
    private final Map<String, String> containerData = new HashMap<>();
    private BukkitTask resetTask;

    /**
     * Reads the world during construction, one block per cell of the cuboid, e.g. corners (0,0,0)
     * and (9,4,9) give 10*5*10 = 500 blocks.
     */
    public Arena(String name, String worldName, Region region, ConfigManager config) {
        this.name = name;
        this.worldName = worldName;
        this.min = region.getMinimumPoint();
        this.max = region.getMaximumPoint();
        extractBlocks(config);
    }

    public Arena(String name, String worldName, BlockVector3 min, BlockVector3 max) {
        this.name = name;
        this.worldName = worldName;
        this.min = min;
        this.max = max;
    }

    private void extractBlocks(ConfigManager config) {
        World world = Bukkit.getWorld(worldName);
        // An unknown or unloaded world leaves the arena with no blocks and no container data.
        if (world == null) return;

        for (int y = min.y(); y <= max.y(); y++) {
            for (int x = min.x(); x <= max.x(); x++) {
                for (int z = min.z(); z <= max.z(); z++) {
                    Block block = world.getBlockAt(x, y, z);
                    blocks.add(ArenaBlock.fromBlock(block, config));
                    
                    // A null serialization is not stored, so that block's inventory is simply not
                    // restored later.
                    if (config.isContainerSavingEnabled() && block.getState() instanceof InventoryHolder) {
                        InventoryHolder holder = (InventoryHolder) block.getState();
                        String serialized = ContainerSerializer.serializeInventory(holder.getInventory());
                        if (serialized != null) {
                            containerData.put(x + "," + y + "," + z, serialized);
                        }
                    }
                }
            }
        }
    }

    public void reset(CommandSender sender, ResetSpeed speed, ConfigManager config) {
        // Stops a batched reset that is still running, so two tasks never write the same blocks in
        // alternating ticks.
        if (resetTask != null && !resetTask.isCancelled()) {
            resetTask.cancel();
        }

        World world = Bukkit.getWorld(worldName);
        if (world == null) return;

        List<ArenaBlock> sortedBlocks = new ArrayList<>(blocks);
        // Ascending Y places each lower layer before the one above it; List.sort is stable, so
        // blocks within a layer keep their captured order.
        sortedBlocks.sort(Comparator.comparingInt(ArenaBlock::getY));

        if (speed == ResetSpeed.INSTANT) {
            for (ArenaBlock arenaBlock : sortedBlocks) {
                applyBlockData(world, arenaBlock);
            }
            if (sender != null) {
                sender.sendMessage(config.getMessage("reset-completed", "%name%", name));
            }
        } else {
            // delay is the timer period in ticks and blocksPerTick is the batch size for each run.
            final int delay = config.getResetDelay(speed);
            final int blocksPerTick = config.getResetBlocksPerTick(speed);

            resetTask = new BukkitRunnable() {
                private int currentIndex = 0;
                private int lastPercent = -1;

                @Override
                public void run() {
                    // Completion is reported on the run after the last batch; with an empty list
                    // the first run ends here, so the division below never sees a zero size.
                    if (currentIndex >= sortedBlocks.size()) {
                        if (sender != null) {
                            sender.sendMessage(config.getMessage("reset-completed", "%name%", name));
                        }
                        cancel();
                        return;
                    }

                    int endIndex = Math.min(currentIndex + blocksPerTick, sortedBlocks.size());
                    for (int i = currentIndex; i < endIndex; i++) {
                        applyBlockData(world, sortedBlocks.get(i));
                    }
                    currentIndex = endIndex;

                    if (sender instanceof Player) {
                        // Progress goes to players only, at multiples of ten; 250 blocks at 100
                        // per run give 40, 80 and 100, all sent, while 300 blocks give 33, 66 and
                        // 100, so only 100 is sent. lastPercent keeps a value from being sent
                        // twice.
                        int percent = (currentIndex * 100) / sortedBlocks.size();
                        if (percent != lastPercent && (percent % 10 == 0 || percent == 100)) {
                            sender.sendMessage(config.getMessage("reset-progress", "%percent%", percent));
                            lastPercent = percent;
                        }
                    }
                }
            }.runTaskTimer(ConicArena.getPlugin(ConicArena.class), 0L, delay);
        }
    }

    @SuppressWarnings("deprecation")
    private void applyBlockData(World world, ArenaBlock arenaBlock) {
        try {
            Block block = world.getBlockAt(arenaBlock.getX(), arenaBlock.getY(), arenaBlock.getZ());
            // Physics is off for the type and data changes, so neighbours are not updated while
            // the arena is rebuilt block by block.
            block.setType(arenaBlock.getMaterial(), false);

            if (arenaBlock.getBlockData() != null) {
                BlockData blockData = Bukkit.createBlockData(arenaBlock.getBlockData());
                block.setBlockData(blockData, false);
            }

            String key = arenaBlock.getX() + "," + arenaBlock.getY() + "," + arenaBlock.getZ();
            // Contents come back only if a capture stored them and the block is still an inventory
            // holder after the type change.
            if (containerData.containsKey(key) && block.getState() instanceof InventoryHolder) {
                InventoryHolder holder = (InventoryHolder) block.getState();
                ItemStack[] items = ContainerSerializer.deserializeInventory(containerData.get(key));
                holder.getInventory().setContents(items);
                block.getState().update(true, false);
            }

            if (arenaBlock.hasSkullData() && block.getState() instanceof Skull) {
                Skull skull = (Skull) block.getState();
                
                if (arenaBlock.getSkullOwner() != null) {
                    skull.setOwningPlayer(Bukkit.getOfflinePlayer(UUID.fromString(arenaBlock.getSkullOwner())));
                }
                
                // A texture gets a fresh profile with a random UUID carrying only the skin URL;
                // set after the owner, it replaces the owner's profile when both were saved.
                if (arenaBlock.getSkullTexture() != null) {
                    PlayerProfile profile = Bukkit.createPlayerProfile(UUID.randomUUID());
                    PlayerTextures textures = profile.getTextures();
                    textures.setSkin(new URL(arenaBlock.getSkullTexture()));
                    profile.setTextures(textures);
                    skull.setOwnerProfile(profile);
                }
                
                skull.update(true, false);
            }
        } catch (Exception e) {
            ConicArena.getPlugin(ConicArena.class).getLogger().warning("Failed to restore block " + arenaBlock.getX() + ","
                    + arenaBlock.getY() + "," + arenaBlock.getZ() + " of arena " + name + ": " + e.getMessage());
        }
    }

    public void addBlock(ArenaBlock block) {
        blocks.add(block);
    }
    
    public void addContainerData(String key, String data) {
        containerData.put(key, data);
    }

    public String getName() { return name; }
    public String getWorldName() { return worldName; }
    public BlockVector3 getMin() { return min; }
    public BlockVector3 getMax() { return max; }
    public List<ArenaBlock> getBlocks() { return Collections.unmodifiableList(blocks); }
    public Map<String, String> getContainerData() { return Collections.unmodifiableMap(containerData); }
}
