/*
 * Counts down a per-arena auto-reset timer once per second and resets each arena when its count
 * reaches zero. Intervals in seconds come from ConfigManager, while the live countdown for each
 * lowercase arena name sits in remainingTimes, which the timer task, resetCountdown and reload all
 * share. The timer reads the intervals afresh on each run, so arenas added or removed through
 * ConfigManager take effect without a restart. Each reset is handed to ArenaManager in a
 * separately scheduled task, followed by a broadcast.
 */
package dev.beltatix.conicArena;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class AutoResetSystem {
    private final JavaPlugin plugin;
    private final ArenaManager arenaManager;
    private final ConfigManager configManager;
    /**
     * Handle of the repeating timer, kept so that a restart or stop can cancel it and two timers
     * never count down at once.
     */
    private BukkitTask autoResetTask;
    /**
     * Seconds left per arena, keyed by lowercase name to match ConfigManager's map.
     */
    private final Map<String, Long> remainingTimes = new HashMap<>();

    public AutoResetSystem(JavaPlugin plugin, ArenaManager arenaManager, ConfigManager configManager) {
        this.plugin = plugin;
        this.arenaManager = arenaManager;
        this.configManager = configManager;
        // The timer starts as soon as the object is built, so ConfigManager must already hold its
        // loaded settings.
        startAutoReset();
    }

    public void startAutoReset() {
        if (autoResetTask != null) {
            autoResetTask.cancel();
        }

        if (!configManager.isAutoResetEnabled()) {
            return;
        }

        // Initialize remaining times
        Map<String, Long> intervals = configManager.getAutoResetTimes();
        for (Map.Entry<String, Long> entry : intervals.entrySet()) {
            // putIfAbsent keeps any countdown already in progress when the task restarts without
            // reload clearing the map first.
            remainingTimes.putIfAbsent(entry.getKey(), entry.getValue());
        }

        // Start the task that runs every second
        autoResetTask = new BukkitRunnable() {
            @Override
            public void run() {
                Map<String, Long> currentIntervals = configManager.getAutoResetTimes();

                for (Map.Entry<String, Long> entry : currentIntervals.entrySet()) {
                    String arenaName = entry.getKey();
                    long interval = entry.getValue();

                    // An arena with no entry yet starts from its full interval. For an interval of
                    // 300, the first run stores 299 and the reset fires on the 300th run.
                    long remaining = remainingTimes.getOrDefault(arenaName, interval) - 1;
                    remainingTimes.put(arenaName, remaining);

                    // Broadcast countdown messages
                    broadcastCountdown(arenaName, remaining);

                    // Reset if time is up
                    if (remaining <= 0) {
                        if (arenaManager.getArena(arenaName) != null) {
                            // The reset and its broadcast are queued as their own task on the
                            // server thread instead of running inside the countdown loop.
                            Bukkit.getScheduler().runTask(plugin, () -> {
                                arenaManager.resetArena(
                                        Bukkit.getConsoleSender(),
                                        arenaName,
                                        ResetSpeed.NORMAL
                                );
                                Bukkit.broadcastMessage(configManager.getMessage(
                                        "arena-resetted-broadcast",
                                        "%name%", arenaName
                                ));
                            });
                        } else {
                            plugin.getLogger().warning("Arena '" + arenaName + "' not found for auto reset!");
                        }
                        // Reset the countdown
                        remainingTimes.put(arenaName, interval);
                    }
                }
            }
        }.runTaskTimer(plugin, 20L, 20L); // Every second
    }

    private void broadcastCountdown(String arenaName, long remaining) {
        // Minute announcements at 60, 30, 15 and 2 minutes remaining
        if (remaining == 3600 || remaining == 1800 || remaining == 900 || remaining == 120) {
            long minutes = remaining / 60;
            Bukkit.broadcastMessage(configManager.getMessage(
                    "countdown-minute",
                    "%name%", arenaName,
                    "%time%", String.valueOf(minutes)
            ));
        }
        // Second announcements at 10 seconds and during the last 5 seconds
        else if (remaining == 10 || (remaining <= 5 && remaining > 0)) {
            Bukkit.broadcastMessage(configManager.getMessage(
                    "countdown-second",
                    "%name%", arenaName,
                    "%time%", String.valueOf(remaining)
            ));
        }
    }

    /**
     * Lowercases the name to match the map keys and restarts that arena's countdown at its full
     * interval. A name with no configured interval is left alone.
     */
    public void resetCountdown(String arenaName) {
        String key = arenaName.toLowerCase();
        if (configManager.getAutoResetTimes().containsKey(key)) {
            remainingTimes.put(key, configManager.getAutoResetTimes().get(key));
        }
    }

    public void stopAutoReset() {
        if (autoResetTask != null) {
            autoResetTask.cancel();
        }
    }

    /**
     * Clearing between stop and start drops every stored countdown, so each arena starts over at
     * its full interval.
     */
    public void reload() {
        stopAutoReset();
        remainingTimes.clear();
        startAutoReset();
    }
}
