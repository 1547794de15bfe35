/*
 * Loads config.yml and messages.yml, caches the message texts and a lowercase map of auto-reset
 * intervals, and serves all other settings straight from the loaded config with fallback defaults.
 * The constructor and reload run the same sequence. The interval map is loaded after the config
 * because it reads from it. saveAutoResetTime and removeAutoResetTime write to both the config
 * file and the map, so the two stay in step.
 */
package dev.beltatix.conicArena;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigManager {
    private final JavaPlugin plugin;
    private FileConfiguration config;
    private FileConfiguration messages;
    /**
     * Message key to text, with {prefix} already filled in but & codes not yet converted.
     */
    private final Map<String, String> messageCache = new HashMap<>();
    /**
     * Lowercase arena name to auto-reset interval in seconds, as AutoResetSystem counts it.
     */
    private final Map<String, Long> autoResetTimes = new HashMap<>();

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
        loadConfig();
        loadMessages();
        loadAutoResetTimes();
    }

    public void loadConfig() {
        // saveDefaultConfig copies the bundled config only when none exists, so edits on disk are
        // kept.
        plugin.saveDefaultConfig();
        config = plugin.getConfig();
    }

    public void loadMessages() {
        File messagesFile = new File(plugin.getDataFolder(), "messages.yml");
        if (!messagesFile.exists()) {
            // Passing false means an existing file is never overwritten.
            plugin.saveResource("messages.yml", false);
        }

        messages = YamlConfiguration.loadConfiguration(messagesFile);
        cacheMessages();
    }

    private void cacheMessages() {
        messageCache.clear();
        // getKeys(true) also walks nested sections and returns dotted paths. Only paths holding
        // strings are cached, so section nodes are skipped.
        for (String key : messages.getKeys(true)) {
            if (messages.isString(key)) {
                String message = messages.getString(key);
                message = message.replace("{prefix}", getPrefix());
                messageCache.put(key, message);
            }
        }

        // Cache default messages if not found in config
        messageCache.putIfAbsent("countdown-minute", getPrefix() + "&eArena &c%name% &ewill reset in &c%time% &eminutes.");
        messageCache.putIfAbsent("countdown-second", getPrefix() + "&eArena &c%name% &ewill reset in &c%time% &eseconds.");
        messageCache.putIfAbsent("arena-resetted-broadcast", getPrefix() + "&aArena &c%name% &ahas been resetted.");
    }

    public String getPrefix() {
        return "&eConic&cArenas &8» &7";
    }

    public String getMessage(String key) {
        // An unknown key returns a visible placeholder naming the key instead of null. Every &
        // becomes §, the colour code character Minecraft reads.
        return messageCache.getOrDefault(key, "&cMessage not found: " + key).replace('&', '§');
    }

    public String getMessage(String key, Object... replacements) {
        String message = getMessage(key);
        // Replacements come as placeholder/value pairs. For example, ("%name%", "pvp", "%time%",
        // 5) puts pvp for %name% and 5 for %time%. A trailing unpaired value is ignored.
        for (int i = 0; i < replacements.length; i += 2) {
            if (i + 1 < replacements.length) {
                message = message.replace(
                        String.valueOf(replacements[i]),
                        String.valueOf(replacements[i + 1])
                );
            }
        }
        return message;
    }

    public void loadAutoResetTimes() {
        autoResetTimes.clear();
        if (config.isConfigurationSection("auto-reset.arenas")) {
            for (String arenaName : config.getConfigurationSection("auto-reset.arenas").getKeys(false)) {
                long time = config.getLong("auto-reset.arenas." + arenaName);
                // The config keeps the name as written while the map key is lowercased, so lookups
                // must lowercase the name too.
                autoResetTimes.put(arenaName.toLowerCase(), time);
            }
        }
    }

    public void saveAutoResetTime(String arenaName, long time) {
        config.set("auto-reset.arenas." + arenaName, time);
        plugin.saveConfig();
        autoResetTimes.put(arenaName.toLowerCase(), time);
    }

    public void removeAutoResetTime(String arenaName) {
        config.set("auto-reset.arenas." + arenaName, null);
        plugin.saveConfig();
        autoResetTimes.remove(arenaName.toLowerCase());
    }

    public Map<String, Long> getAutoResetTimes() {
        // Returns a copy, so callers can iterate or change it without touching the cached map.
        return new HashMap<>(autoResetTimes);
    }

    public boolean isAutoResetEnabled() {
        // Auto-reset counts as on when the setting is absent.
        return config.getBoolean("auto-reset.enabled", true);
    }

    public void setAutoResetEnabled(boolean enabled) {
        config.set("auto-reset.enabled", enabled);
        plugin.saveConfig();
    }

    public int getResetDelay(ResetSpeed speed) {
        // Reads a path such as reset-speeds.normal.delay, falling back to 5 for NORMAL when it is
        // unset.
        return config.getInt("reset-speeds." + speed.name().toLowerCase() + ".delay", getDefaultDelay(speed));
    }

    public int getResetBlocksPerTick(ResetSpeed speed) {
        return config.getInt("reset-speeds." + speed.name().toLowerCase() + ".blocks-per-tick", getDefaultBlocksPerTick(speed));
    }

    private int getDefaultDelay(ResetSpeed speed) {
        switch (speed) {
            case SLOW: return 10;
            case NORMAL: return 5;
            case FAST: return 2;
            case EXTREME: return 1;
            case INSTANT: return 0;
            default: return 5;
        }
    }

    private int getDefaultBlocksPerTick(ResetSpeed speed) {
        switch (speed) {
            case SLOW: return 10;
            case NORMAL: return 25;
            case FAST: return 50;
            case EXTREME: return 100;
            // INSTANT defaults to the largest int, so its per-tick budget is as large as an int
            // allows.
            case INSTANT: return Integer.MAX_VALUE;
            default: return 25;
        }
    }

    public boolean isSkullOwnerEnabled() {
        return config.getBoolean("skull-saving.enabled", true);
    }

    public boolean isSkullTextureEnabled() {
        return config.getBoolean("skull-saving.save-texture", true);
    }

    public boolean isContainerSavingEnabled() {
        return config.getBoolean("container-saving.enabled", true);
    }

    public boolean isItemFrameSavingEnabled() {
        return config.getBoolean("item-frame-saving.enabled", true);
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public void reload() {
        // reloadConfig rereads config.yml from disk before loadConfig picks up the fresh object.
        plugin.reloadConfig();
        loadConfig();
        loadMessages();
        loadAutoResetTimes();
    }
}
