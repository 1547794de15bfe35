package org.bukkit.scheduler;

/**
 * Stand-in for Bukkit's BukkitTask (not the real one): a task due at tick next, then every period
 * ticks; a negative period runs it once.
 */
public class BukkitTask {
    final Runnable runnable;
    final long period;
    long next;
    private volatile boolean cancelled;

    BukkitTask(Runnable runnable, long next, long period) {
        this.runnable = runnable;
        this.next = next;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
