// Stand-in for org.bukkit.scheduler.BukkitTask: a scheduled run, counted in ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Bukkit's getTaskId, getOwner and isSync are absent here.
 */
public class BukkitTask {
    final Plugin owner;
    final Runnable task;
    final long period;
    long nextTick;
    private boolean cancelled;

    BukkitTask(Plugin owner, Runnable task, long nextTick, long period) {
        this.owner = owner; this.task = task; this.nextTick = nextTick; this.period = period;
    }

    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
}
