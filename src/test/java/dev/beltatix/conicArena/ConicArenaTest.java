/*
 * Each test builds a fresh server in its own temporary folder, loads the plug-in named by
 * plugin.yml on the test class path, and drives it with typed lines through handle and with
 * scheduler ticks. Results are read from the printed output, whose lines carry their receiver as a
 * prefix, from the world and the player's client view, and from the data folder. Expected texts
 * come from the plug-in's own getMessage, so new wording in messages.yml does not break the tests.
 */
package dev.beltatix.conicArena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.StandInServer;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Skull;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.profile.PlayerProfile;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in in the stand-in server, as an admin at the console and a player would. The
 * arena is the 3x3x3 box from 0 60 0 to 2 62 2.
 */
class ConicArenaTest {
    /**
     * JUnit hands each test a new empty folder, so no arena file or config carries over between
     * tests.
     */
    @TempDir
    File folder;
    private StandInServer server;
    private ConicArena plugin;
    private File arenas;

    @BeforeEach
    void boot() throws Exception {
        // The constructor also makes this server the one that static Bukkit calls reach.
        server = new StandInServer(folder);
        // The plugin.yml found by the class loader names the main class, and the cast fails unless
        // that class is ConicArena.
        plugin = (ConicArena) server.load(getClass().getClassLoader());
        server.pluginManager.enablePlugins();
        arenas = new File(plugin.getDataFolder(), "arenas");
    }

    private String message(String key, Object... replacements) {
        return plugin.getConfigManager().getMessage(key, replacements);
    }

    private boolean said(String line) {
        return server.output.contains(line);
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.scheduler.tick();
        }
    }

    /**
     * Ticks until the server has printed the line, for at most ten seconds.
     */
    private void tickUntil(String line) throws InterruptedException {
        // Each round ticks once and then sleeps 10 ms, so real time passes between ticks, unlike
        // in ticks(); the loop stops as soon as the line appears.
        for (int i = 0; i < 1000 && !said(line); i++) {
            server.scheduler.tick();
            Thread.sleep(10);
        }
        assertTrue(said(line), line);
    }

    private void create(String name) throws InterruptedException {
        // A leading "/" makes these the player's lines, and handle strips it, so "//pos1" reaches
        // WorldEdit's "/pos1" command.
        server.handle("//pos1 0 60 0");
        server.handle("//pos2 2 62 2");
        server.handle("/arena create " + name);
        // Creation may finish over several ticks, so this waits for its reply rather than checking
        // at once.
        tickUntil("[player] " + message("arena-created", "%name%", name));
    }

    private Block block(int x, int y, int z) {
        return server.world.getBlockAt(x, y, z);
    }

    private Inventory inventory(Block block) {
        return ((InventoryHolder) block.getState()).getInventory();
    }

    private void assertClientShowsWorld() {
        // 20 is the number of border places in the 3x3x3 box: 27 blocks less the 6 face centres
        // and the middle one.
        assertEquals(20, server.player.client.size());
        for (Map.Entry<Location, BlockData> shown : server.player.client.entrySet()) {
            // Each place the client was sent must now show the world's own block again, not glass.
            assertEquals(shown.getKey().getBlock().getBlockData().getAsString(), shown.getValue().getAsString());
        }
    }

    @Test
    void enableWritesItsFilesAndLoadsArenasAndDisableSavesThem() throws Exception {
        assertTrue(said("[log] [ConicArena] " + message("plugin-enabled")));
        assertTrue(new File(plugin.getDataFolder(), "config.yml").exists());
        assertTrue(new File(plugin.getDataFolder(), "messages.yml").exists());
        create("a");
        // The file is removed so that its return after disabling proves that disable saves the
        // arena.
        assertTrue(new File(arenas, "a.dat").delete());

        server.pluginManager.disablePlugins();
        assertTrue(said("[log] [ConicArena] " + message("plugin-disabled")));
        assertTrue(new File(arenas, "a.dat").exists());

        // A file that is not an arena is logged as a failure, and the list below still shows a, so
        // one bad file does not stop the others from loading.
        Files.writeString(new File(arenas, "broken.dat").toPath(), "not an arena");
        server.pluginManager.enablePlugins();
        assertTrue(server.output.stream().anyMatch(line -> line.startsWith("[log] [ConicArena] Failed to load arena from broken.dat")));
        server.handle("arena list");
        assertTrue(said("[console] " + message("arena-list", "%arenas%", "a")));
    }

    @Test
    void createSavesTheSelectionAndRefusesNoSelectionOrAnEscapingName() throws Exception {
        server.handle("/arena create a");
        assertTrue(said("[player] " + message("no-region-selected")));

        create("a");
        assertTrue(new File(arenas, "a.dat").exists());
        // The two corners span 3 by 3 by 3, which gives 27 saved blocks.
        assertEquals(27, plugin.getArenaManager().getArena("a").getBlocks().size());
        server.handle("/arena list");
        assertTrue(said("[player] " + message("arena-list", "%arenas%", "a")));

        // A name with "../" is refused, and no x.dat appears in the data folder one level above
        // arenas.
        server.handle("/arena create ../x");
        assertTrue(said("[player] " + message("arena-create-error", "%error%", "Invalid arena name: ../x")));
        assertFalse(new File(plugin.getDataFolder(), "x.dat").exists());
    }

    @Test
    void timedResetPlacesBatchesAndRestoresBlockDataAndHeads() throws Exception {
        block(0, 60, 0).setBlockData(Bukkit.createBlockData("minecraft:oak_stairs[facing=east]"), false);
        block(1, 60, 0).setType(Material.PLAYER_HEAD, false);
        UUID owner = UUID.randomUUID();
        Skull head = (Skull) block(1, 60, 0).getState();
        head.setOwningPlayer(Bukkit.getOfflinePlayer(owner));
        PlayerProfile profile = Bukkit.createPlayerProfile(owner);
        profile.getTextures().setSkin(URI.create("http://textures.minecraft.net/texture/abc").toURL());
        head.setOwnerProfile(profile);
        head.update(true, false);
        create("a");
        List<Block> box = new ArrayList<>();
        for (ArenaBlock arenaBlock : plugin.getArenaManager().getArena("a").getBlocks()) {
            box.add(block(arenaBlock.getX(), arenaBlock.getY(), arenaBlock.getZ()));
        }
        // Every box block, the stairs and head included, becomes stone, so each restored block has
        // to come from the saved arena.
        box.forEach(block -> block.setType(Material.STONE, false));
        plugin.getConfigManager().getConfig().set("reset-speeds.fast.blocks-per-tick", 5);

        server.handle("/arena reset a fast");
        server.scheduler.tick();
        // With 5 blocks per tick, the first tick places exactly 5 of the 27 blocks.
        assertEquals(5, box.stream().filter(block -> block.getType() != Material.STONE).count());
        tickUntil("[player] " + message("reset-completed", "%name%", "a"));
        assertTrue(said("[player] " + message("reset-progress", "%percent%", 100)));
        assertEquals("minecraft:oak_stairs[facing=east]", block(0, 60, 0).getBlockData().getAsString());
        // The corner 2 62 2 was air when saved, so the reset puts air back over the stone.
        assertEquals(Material.AIR, block(2, 62, 2).getType());
        Skull restored = (Skull) block(1, 60, 0).getState();
        assertEquals(owner, restored.getOwningPlayer().getUniqueId());
        assertEquals("http://textures.minecraft.net/texture/abc", restored.getOwnerProfile().getTextures().getSkin().toString());
    }

    @Test
    void chestContentsComeBackAfterResetAndAfterTheArenaIsLoadedAgain() throws Exception {
        Block chest = block(1, 61, 1);
        chest.setBlockData(Bukkit.createBlockData("minecraft:chest[facing=east]"), false);
        ItemStack[] contents = new ItemStack[27];
        contents[0] = new ItemStack(Material.DIAMOND, 3);
        contents[5] = new ItemStack(Material.APPLE, 1);
        inventory(chest).setContents(contents);
        create("a");

        // The second round runs after a disable and enable, so it checks contents read back from
        // the saved file.
        for (int round = 0; round < 2; round++) {
            // The chest is emptied and removed so that only the reset can bring back its block
            // data and items.
            inventory(chest).setContents(new ItemStack[0]);
            chest.setType(Material.AIR, false);
            server.handle("/arena reset a instant");
            // An instant reset needs no ticks, because the block is back as soon as the command
            // returns.
            assertEquals("minecraft:chest[facing=east]", chest.getBlockData().getAsString());
            assertEquals(Arrays.asList(contents), Arrays.asList(inventory(chest).getContents()));
            server.pluginManager.disablePlugins();
            server.pluginManager.enablePlugins();
        }
        // 70000 characters exceed the 65535 bytes DataOutput.writeUTF can write as one string, and
        // the text must still come back whole after a disable and enable.
        String large = "A".repeat(70000);
        plugin.getArenaManager().getArena("a").addContainerData("1,61,1", large);
        server.pluginManager.disablePlugins();
        server.pluginManager.enablePlugins();
        assertEquals(large, plugin.getArenaManager().getArena("a").getContainerData().get("1,61,1"));
    }

    @Test
    void containerSavingOffCapturesNoContents() throws Exception {
        block(1, 61, 1).setType(Material.CHEST, false);
        inventory(block(1, 61, 1)).setContents(new ItemStack[] {new ItemStack(Material.DIAMOND, 1)});
        plugin.getConfigManager().getConfig().set("container-saving.enabled", false);
        create("a");
        assertTrue(plugin.getArenaManager().getArena("a").getContainerData().isEmpty());
    }

    @Test
    void createCapturesItemFramesThatBothReadersReadBack() throws Exception {
        ItemStack item = new ItemStack(Material.DIAMOND, 1);
        // The frame stands at 1.5 61.5 0.03, which floors to block 1 61 0; it holds a diamond,
        // faces south and has the three flags false, true, true.
        server.world.getEntities().add(new ItemFrame(new Location(server.world, 1.5, 61.5, 0.03), item, BlockFace.SOUTH, false, true, true));
        create("a");
        List<ArenaBlock> framed = plugin.getArenaManager().getArena("a").getBlocks().stream().filter(ArenaBlock::hasItemFrames).toList();
        assertEquals(1, framed.size());
        assertEquals(List.of(1, 61, 0), List.of(framed.get(0).getX(), framed.get(0).getY(), framed.get(0).getZ()));

        String data = framed.get(0).getItemFramesData().get(0);
        // ItemFrameSerializer and ArenaBlock each have their own reader, and both must give the
        // same frame back from the same string.
        ItemFrameSerializer.ItemFrameData frame = ItemFrameSerializer.deserializeItemFrame(data);
        assertEquals(List.of(item, "SOUTH", false, true, true),
                List.of(frame.getItem(), frame.getFacing(), frame.isVisible(), frame.isFixed(), frame.isGlowing()));
        ArenaBlock.ItemFrameData same = ArenaBlock.deserializeItemFrame(data);
        assertEquals(List.of(item, "SOUTH", false, true, true),
                List.of(same.getItem(), same.getFacing(), same.isVisible(), same.isFixed(), same.isGlowing()));
    }

    @Test
    void deleteAsksFirstThenRemovesFileAndArena() throws Exception {
        create("a");
        server.handle("/arena delete a");
        assertTrue(said("[player] " + message("delete-confirmation", "%name%", "a")));
        assertNotNull(plugin.getArenaManager().getArena("a"));

        server.handle("/arena delete a confirm");
        assertTrue(said("[player] " + message("arena-deleted", "%name%", "a")));
        assertNull(plugin.getArenaManager().getArena("a"));
        assertFalse(new File(arenas, "a.dat").exists());
    }

    @Test
    void autoResetCountsDownResetsAndStopsWhenOff() throws Exception {
        create("a");
        block(0, 60, 0).setType(Material.STONE, false);
        // With a 12-second interval, 250 ticks (12.5 seconds at 20 ticks a second) allow one
        // reset, which has broadcasts at 10 and then at 5 to 1 seconds left and undoes the stone
        // placed after creation.
        server.handle("/arena autoreset a 12");
        ticks(250);
        List<String> expected = new ArrayList<>();
        for (int second : new int[] {10, 5, 4, 3, 2, 1}) {
            expected.add("[broadcast] " + message("countdown-second", "%name%", "a", "%time%", second));
        }
        expected.add("[broadcast] " + message("arena-resetted-broadcast", "%name%", "a"));
        assertEquals(expected, server.output.stream().filter(line -> line.startsWith("[broadcast]")).toList());
        assertEquals(Material.AIR, block(0, 60, 0).getType());

        server.handle("/arena autoreset a off");
        assertTrue(said("[player] " + message("autoreset-removed", "%name%", "a")));
        // Once auto-reset is off, 300 more ticks, longer than the 12-second interval, bring no
        // further broadcast.
        ticks(300);
        assertEquals(expected.size(), server.output.stream().filter(line -> line.startsWith("[broadcast]")).count());
    }

    @Test
    void borderShowsGlassOnTheEdgesToThePlayerOnlyAndOffShowsTheWorldAgain() throws Exception {
        block(0, 60, 0).setType(Material.GOLD_BLOCK, false);
        create("a");
        server.handle("/arena border a on");
        for (int x = 0; x <= 2; x++) {
            for (int y = 60; y <= 62; y++) {
                for (int z = 0; z <= 2; z++) {
                    BlockData shown = server.player.client.get(new Location(server.world, x, y, z));
                    // A place is an edge when at most one of its coordinates is the middle one, so
                    // corners and edges get red glass, while face centres and the middle get
                    // nothing.
                    boolean edge = (x == 1 ? 1 : 0) + (y == 61 ? 1 : 0) + (z == 1 ? 1 : 0) <= 1;
                    assertEquals(edge ? "minecraft:red_stained_glass" : null, shown == null ? null : shown.getAsString());
                }
            }
        }
        assertEquals(Material.GOLD_BLOCK, block(0, 60, 0).getType());

        server.handle("/arena border a off");
        assertClientShowsWorld();
    }

    @Test
    void deletingAnArenaTakesItsBorderAway() throws Exception {
        create("a");
        server.handle("/arena border a on");
        server.handle("/arena delete a confirm");
        // Deleting with the border on removes the border without an arena-not-found reply, and the
        // client shows the world again.
        assertFalse(said("[player] " + message("arena-not-found", "%name%", "a")));
        assertClientShowsWorld();
    }

    @Test
    void reloadReadsEditedMessagesAndTheAutoResetSwitch() throws Exception {
        create("a");
        server.handle("/arena autoreset a 12");
        // The auto-reset switch is turned off before reload, and afterwards 300 ticks (15 seconds)
        // bring no broadcast although a 12-second auto-reset was set.
        plugin.getConfigManager().setAutoResetEnabled(false);
        Path messages = new File(plugin.getDataFolder(), "messages.yml").toPath();
        // The edited messages.yml on disk must be what getMessage returns after reload, as checked
        // below.
        Files.writeString(messages, Files.readString(messages).replace("Arenas:", "Arena names:"));

        server.handle("/arena reload");
        assertTrue(said("[player] " + message("config-reloaded")));
        server.handle("/arena list");
        assertTrue(said("[player] " + message("arena-list", "%arenas%", "a")));
        assertTrue(message("arena-list").contains("Arena names:"));
        ticks(300);
        assertTrue(server.output.stream().noneMatch(line -> line.startsWith("[broadcast]")));
    }

    @Test
    void wrongArgumentsShowTheUsageAndPlayerCommandsRefuseTheConsole() throws Exception {
        // "warp" is no reset speed and "soon" is no number, so both commands return false and the
        // player gets the usage, which starts with "/arena <", twice.
        server.handle("/arena reset a warp");
        server.handle("/arena autoreset a soon");
        assertEquals(2, server.output.stream().filter(line -> line.startsWith("[player] /arena <")).count());

        // A line without "/" comes from the console, which create refuses.
        server.handle("arena create b");
        assertTrue(said("[console] " + message("player-only")));
    }
}
