package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's BukkitRunnable (not the real one): a task that schedules and cancels
 * itself.
 */
public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public void cancel() {
        task.cancel();
    }

    public BukkitTask runTask(JavaPlugin plugin) {
        return task = Bukkit.getScheduler().runTask(plugin, this);
    }

    /**
     * A period under one tick is taken as one tick.
     */
    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        // A negative period repeats every tick in this stub, unlike Bukkit, which runs such a task
        // only once.
        return task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, Math.max(1, period));
    }
}
