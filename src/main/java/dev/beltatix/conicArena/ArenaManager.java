/*
 * Keeps the named arenas in memory, keyed by lowercased name, and mirrors each one to a gzip file
 * in the plugin's arenas folder. The constructor creates the folder and loads every file, so
 * arenas exist before any command runs. createArena captures a WorldEdit selection in a
 * server-thread task, saves it asynchronously, then registers it back on the server thread.
 * Delete, reset, auto-reset and border commands all look arenas up by lowercased name. Borders are
 * client-side block changes sent to one player; the replaced materials are remembered per arena so
 * they can be sent back.
 */
package dev.beltatix.conicArena;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class ArenaManager {
    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    /**
     * Keys are name.toLowerCase(), so lookups ignore case while each Arena keeps the name as
     * typed.
     */
    private final Map<String, Arena> arenas = new HashMap<>();
    private final File arenasFolder;
    /**
     * Per arena, maps each border location to the material that was there when the border was
     * shown; the entry is removed on disable or delete.
     */
    private final Map<String, Map<Location, Material>> borderBlocks = new HashMap<>();

    public ArenaManager(JavaPlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.arenasFolder = new File(plugin.getDataFolder(), "arenas");
        if (!arenasFolder.exists()) {
            arenasFolder.mkdirs();
        }
        loadAllArenas();
    }

    public boolean createArena(Player player, String name) {
        WorldEditPlugin we = (WorldEditPlugin) Bukkit.getPluginManager().getPlugin("WorldEdit");
        
        try {
            // Called only for its check: a name that would leave the arenas folder throws and is
            // reported by the catch below as arena-create-error.
            resolveArenaFile(name);
            // Any exception from the selection lookup also ends in that catch, so the caller gets
            // false and an error message.
            Region selection = we.getSession(player).getSelection(BukkitAdapter.adapt(player.getWorld()));
            
            if (selection == null) {
                player.sendMessage(configManager.getMessage("no-region-selected"));
                return false;
            }

            player.sendMessage(configManager.getMessage("analyzing-arena"));

            new BukkitRunnable() {
                @Override
                public void run() {
                    // The capture reads every block of the selection, so it runs in a task the
                    // scheduler starts on the server thread on a later tick.
                    Arena arena = new Arena(name, player.getWorld().getName(), selection, configManager);
                    
                    // Only the file write runs off the server thread; the arena goes into the map
                    // after the write, so it cannot be used until saved. saveArena logs a failed
                    // write, and the arena is still registered.
                    Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                        saveArena(arena);
                        
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            arenas.put(name.toLowerCase(), arena);
                            player.sendMessage(configManager.getMessage("arena-created", "%name%", name));
                        });
                    });
                }
            }.runTask(plugin);
            
            // True means the capture was scheduled, not that the arena exists yet.
            return true;
        } catch (Exception e) {
            player.sendMessage(configManager.getMessage("arena-create-error", "%error%", e.getMessage()));
            return false;
        }
    }

    public boolean deleteArena(CommandSender sender, String name, boolean confirm) {
        Arena arena = arenas.get(name.toLowerCase());
        if (arena == null) {
            if (sender != null) sender.sendMessage(configManager.getMessage("arena-not-found", "%name%", name));
            return false;
        }

        File arenaFile;
        try {
            // The file is resolved before the confirmation check, so an unusable name reports
            // delete-error even on the first, unconfirmed call.
            arenaFile = resolveArenaFile(arena.getName());
        } catch (IOException e) {
            if (sender != null) sender.sendMessage(configManager.getMessage("delete-error", "%name%", name));
            return false;
        }
        
        // Deletion takes two calls: without confirm the sender is only asked to confirm and
        // nothing changes.
        if (!confirm) {
            if (sender != null) sender.sendMessage(configManager.getMessage("delete-confirmation", "%name%", name));
            return false;
        }

        // A missing file is not an error; only a failed delete of an existing file stops the
        // removal and leaves the arena registered.
        if (arenaFile.exists() && !arenaFile.delete()) {
            if (sender != null) sender.sendMessage(configManager.getMessage("delete-error", "%name%", name));
            return false;
        }

        if (borderBlocks.containsKey(name.toLowerCase())) {
            // Only a player sender gets the border blocks sent back; for other senders the saved
            // materials are dropped without being sent.
            if (sender instanceof Player) {
                toggleBorder((Player) sender, name, false);
            }
        }
        borderBlocks.remove(name.toLowerCase());
        arenas.remove(name.toLowerCase());
        
        if (sender != null) sender.sendMessage(configManager.getMessage("arena-deleted", "%name%", name));
        return true;
    }

    public void resetArena(CommandSender sender, String name, ResetSpeed speed) {
        Arena arena = arenas.get(name.toLowerCase());
        if (arena == null) {
            if (sender != null) sender.sendMessage(configManager.getMessage("arena-not-found", "%name%", name));
            return;
        }
        
        if (sender instanceof Player) {
            sender.sendMessage(configManager.getMessage("reset-started", 
                "%name%", name, 
                "%speed%", speed.toString()));
        }
        
        ConicArena plugin = ConicArena.getPlugin(ConicArena.class);
        if (plugin.getAutoResetSystem() != null) {
            plugin.getAutoResetSystem().resetCountdown(name);
        }
        
        arena.reset(sender, speed, configManager);
    }

    /**
     * File format (gzip): name, world, min xyz, max xyz, block count, then per block: xyz,
     * material, data ("" means null), skull owner flag and value, texture flag and value,
     * container flag, byte length and UTF-8 value. loadAllArenas must read the same order.
     */
    public void saveArena(Arena arena) {
        // try-with-resources closes the gzip stream, which finishes the compressed data; a reader
        // would hit end of file on unfinished data.
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(resolveArenaFile(arena.getName()))))) {
            out.writeUTF(arena.getName());
            out.writeUTF(arena.getWorldName());
            
            out.writeInt(arena.getMin().x());
            out.writeInt(arena.getMin().y());
            out.writeInt(arena.getMin().z());
            
            out.writeInt(arena.getMax().x());
            out.writeInt(arena.getMax().y());
            out.writeInt(arena.getMax().z());
            
            List<ArenaBlock> blocks = arena.getBlocks();
            out.writeInt(blocks.size());
            for (ArenaBlock block : blocks) {
                out.writeInt(block.getX());
                out.writeInt(block.getY());
                out.writeInt(block.getZ());
                out.writeUTF(block.getMaterial().name());
                
                out.writeUTF(block.getBlockData() != null ? block.getBlockData() : "");
                
                out.writeBoolean(block.getSkullOwner() != null);
                if (block.getSkullOwner() != null) {
                    out.writeUTF(block.getSkullOwner());
                }
                
                out.writeBoolean(block.getSkullTexture() != null);
                if (block.getSkullTexture() != null) {
                    out.writeUTF(block.getSkullTexture());
                }

                String containerKey = block.getX() + "," + block.getY() + "," + block.getZ();
                // The lookup uses the same "x,y,z" key Arena builds, so each block carries its own
                // inventory in the file.
                String invData = arena.getContainerData().get(containerKey);
                out.writeBoolean(invData != null);
                if (invData != null) {
                    // Written after an int length, as container data can exceed the 65535 bytes that
                    // writeUTF takes.
                    byte[] invBytes = invData.getBytes(StandardCharsets.UTF_8);
                    out.writeInt(invBytes.length);
                    out.write(invBytes);
                }
            }
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save arena " + arena.getName() + ": " + e.getMessage());
        }
    }

    /**
     * The file is named after the lowercased name, like the map key. The canonical path must stay
     * under the arenas folder, so names such as "../x" are rejected.
     */
    private File resolveArenaFile(String arenaName) throws IOException {
        File file = new File(arenasFolder, arenaName.toLowerCase() + ".dat");
        // Path.startsWith compares whole name elements, so a sibling folder such as "arenas2" does
        // not count as inside "arenas"; canonical paths also resolve ".." and symbolic links
        // before the check.
        if (!file.getCanonicalFile().toPath().startsWith(arenasFolder.getCanonicalFile().toPath())) {
            throw new IOException("Invalid arena name: " + arenaName);
        }
        return file;
    }

    private void loadAllArenas() {
        // Only names ending in .dat are read; listFiles returns null if the folder cannot be
        // listed, which leaves no arenas loaded.
        File[] arenaFiles = arenasFolder.listFiles((dir, name) -> name.endsWith(".dat"));
        if (arenaFiles == null) return;

        for (File arenaFile : arenaFiles) {
            try (DataInputStream in = new DataInputStream(new GZIPInputStream(new FileInputStream(arenaFile)))) {
                // The map key comes from the name stored inside the file, not from the file name.
                String name = in.readUTF();
                String worldName = in.readUTF();
                BlockVector3 min = BlockVector3.at(in.readInt(), in.readInt(), in.readInt());
                BlockVector3 max = BlockVector3.at(in.readInt(), in.readInt(), in.readInt());
                Arena arena = new Arena(name, worldName, min, max);
                
                int size = in.readInt();
                for (int i = 0; i < size; i++) {
                    int x = in.readInt();
                    int y = in.readInt();
                    int z = in.readInt();
                    // valueOf throws on a material name the server does not know, which skips the
                    // whole file.
                    Material mat = Material.valueOf(in.readUTF());
                    String bData = in.readUTF();
                    
                    String skullOwner = in.readBoolean() ? in.readUTF() : null;
                    String skullTexture = in.readBoolean() ? in.readUTF() : null;
                    
                    ArenaBlock block = new ArenaBlock(x, y, z, mat, bData.isEmpty() ? null : bData, skullOwner, skullTexture);
                    arena.addBlock(block);

                    // readFully fills the whole length-prefixed buffer, so a truncated file throws
                    // EOFException instead of storing partial data.
                    if (in.readBoolean()) {
                        byte[] invBytes = new byte[in.readInt()];
                        in.readFully(invBytes);
                        arena.addContainerData(x + "," + y + "," + z, new String(invBytes, StandardCharsets.UTF_8));
                    }
                }
                
                // Registered only after every block is read, so a file that fails part way adds
                // nothing.
                arenas.put(name.toLowerCase(), arena);
            } catch (Exception e) {
                // Catching Exception covers unknown materials, truncated or non-gzip files and
                // read errors alike; the other files still load.
                plugin.getLogger().severe("Failed to load arena from " + arenaFile.getName() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Writes each arena on the calling thread, one file per arena; a failure on one is logged and
     * the rest are still saved.
     */
    public void saveAllArenas() {
        for (Arena arena : arenas.values()) {
            saveArena(arena);
        }
    }

    public void setAutoReset(CommandSender sender, String name, long time) {
        Arena arena = arenas.get(name.toLowerCase());
        if (arena == null) {
            if (sender != null) sender.sendMessage(configManager.getMessage("arena-not-found", "%name%", name));
            return;
        }

        // time is in seconds, as the "s" in the message shows; it is stored even when there is no
        // auto-reset system, in which case no countdown is restarted.
        configManager.saveAutoResetTime(name, time);
        ConicArena plugin = ConicArena.getPlugin(ConicArena.class);
        if (plugin.getAutoResetSystem() != null) {
            plugin.getAutoResetSystem().resetCountdown(name);
        }
        if (sender != null) sender.sendMessage(configManager.getMessage("autoreset-added", "%name%", name, "%time%", time + "s"));
    }

    @SuppressWarnings("deprecation")
    public void toggleBorder(Player player, String name, boolean enable) {
        Arena arena = arenas.get(name.toLowerCase());
        if (arena == null) {
            player.sendMessage(configManager.getMessage("arena-not-found", "%name%", name));
            return;
        }

        World world = Bukkit.getWorld(arena.getWorldName());
        if (world == null) return;

        String key = name.toLowerCase();
        
        if (enable) {
            // Showing a border that is already recorded does nothing and sends no message.
            if (borderBlocks.containsKey(key)) return;

            Map<Location, Material> originalBlocks = new HashMap<>();
            BlockVector3 min = arena.getMin();
            BlockVector3 max = arena.getMax();

            for (int x = min.x(); x <= max.x(); x++) {
                for (int y = min.y(); y <= max.y(); y++) {
                    for (int z = min.z(); z <= max.z(); z++) {
                        // Blocks lying on at least two bounding planes form the edges of the box
                        int matches = 0;
                        if (x == min.x() || x == max.x()) matches++;
                        if (y == min.y() || y == max.y()) matches++;
                        if (z == min.z() || z == max.z()) matches++;
                        
                        // Example for a box from 0 to 2 on each axis: (0,0,0) matches 3 and is a
                        // corner, (0,0,1) matches 2 and lies on an edge, (0,1,1) matches 1 and
                        // lies only on a face, so it is skipped.
                        if (matches >= 2) {
                            Location loc = new Location(world, x, y, z);
                            Block block = loc.getBlock();
                            // Blocks that are already red glass are neither sent nor recorded, so
                            // disabling leaves them as they are.
                            if (block.getType() != Material.RED_STAINED_GLASS) {
                                originalBlocks.put(loc, block.getType());
                                // sendBlockChange changes only what this player's client shows;
                                // the world keeps its real blocks.
                                player.sendBlockChange(loc, Bukkit.createBlockData(Material.RED_STAINED_GLASS));
                            }
                        }
                    }
                }
            }
            borderBlocks.put(key, originalBlocks);
            player.sendMessage(configManager.getMessage("border-enabled", "%name%", name));
        } else {
            // Removing the entry first means a second disable finds nothing to send back and only
            // repeats the message.
            Map<Location, Material> originalBlocks = borderBlocks.remove(key);
            if (originalBlocks != null) {
                for (Map.Entry<Location, Material> entry : originalBlocks.entrySet()) {
                    // Each location is sent to this player alone, as the recorded material's
                    // default block data.
                    player.sendBlockChange(entry.getKey(), Bukkit.createBlockData(entry.getValue()));
                }
            }
            player.sendMessage(configManager.getMessage("border-disabled", "%name%", name));
        }
    }

    public Arena getArena(String name) {
        return arenas.get(name.toLowerCase());
    }

    public List<String> getArenaNames() {
        // A copy of the lowercased keys, so callers may change it without touching the arena map.
        return new ArrayList<>(arenas.keySet());
    }
}
