package org.bukkit;

import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for a Minecraft server (not the real one): one in-memory world "world", one player
 * online, the console and the WorldEdit stand-in. Every message is printed with who got it.
 */
public class StandInServer {
    public final File folder;
    public final World world = new World("world");
    public final Player player = new Player(this);
    public final CommandSender console = message -> print("[console] " + message);
    public final PluginManager pluginManager = new PluginManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final List<String> output = new CopyOnWriteArrayList<>();

    public StandInServer(File folder) {
        this.folder = folder;
        Bukkit.server = this;
        add(new WorldEditPlugin(), YamlConfiguration.loadConfiguration(new StringReader(
                "name: WorldEdit\ncommands: {/pos1: {usage: //pos1 x y z}, /pos2: {usage: //pos2 x y z}}")));
    }

    /**
     * Loads the plug-in whose plugin.yml the class loader holds, as a server loads a jar.
     */
    public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
        FileConfiguration description = YamlConfiguration.loadConfiguration(
                new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
        Class<?> main = loader.loadClass(description.getString("main"));
        return add((JavaPlugin) main.getDeclaredConstructor().newInstance(), description);
    }

    private JavaPlugin add(JavaPlugin plugin, FileConfiguration description) {
        plugin.init(this, description);
        pluginManager.plugins.put(description.getString("name"), plugin);
        return plugin;
    }

    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    /**
     * Runs one typed line: a line starting with "/" is the player's, any other the console's.
     * Returns false once the line was "stop" and the plug-ins are disabled.
     */
    public boolean handle(String line) {
        boolean byPlayer = line.startsWith("/");
        CommandSender sender = byPlayer ? player : console;
        String[] words = (byPlayer ? line.substring(1) : line).trim().split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        try {
            if (!byPlayer && words[0].equals("stop")) {
                pluginManager.disablePlugins();
                return false;
            } else if (!byPlayer && words[0].equals("setblock")) {
                blockAt(args).setBlockData(Bukkit.createBlockData(args[3]), true);
            } else if (!byPlayer && words[0].equals("getblock")) {
                Block block = blockAt(args);
                print(block.getBlockData().getAsString() + (block.getState() instanceof InventoryHolder holder
                        ? " " + Arrays.toString(holder.getInventory().getContents()) : ""));
            } else if (!words[0].isEmpty()) {
                for (JavaPlugin plugin : pluginManager.plugins.values()) {
                    PluginCommand command = plugin.getCommand(words[0]);
                    if (command != null) {
                        command.execute(sender, words[0], args);
                        return true;
                    }
                }
                sender.sendMessage("Unknown command: " + words[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sender.sendMessage("An error occurred: " + e);
        }
        return true;
    }

    private Block blockAt(String[] args) {
        return world.getBlockAt(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
    }

    /**
     * Starts the server in the folder given (default "server"): loads the jars in its plugins/,
     * enables them, then runs typed lines and 20 ticks a second until "stop" or end of input.
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "server"));
        File[] jars = new File(server.folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
        }
        server.pluginManager.enablePlugins();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            Scanner in = new Scanner(System.in, StandardCharsets.UTF_8);
            while (in.hasNextLine()) {
                lines.add(in.nextLine());
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (!server.handle(line)) {
                    System.exit(0);
                }
            }
            server.scheduler.tick();
            Thread.sleep(50);
        }
    }
}
