// Stand-in for org.bukkit.scheduler.BukkitScheduler: runs tasks as the stand-in server counts ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 1); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    /**
     * Unlike Bukkit, a disabled plugin may still schedule.
     */
    private BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(plugin, task, tick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.forEach(t -> { if (t.owner == plugin) t.cancel(); });
    }

    /** One server tick: every task that is due runs, in the order it was scheduled. */
    public void tick() {
        tick++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.isCancelled() || t.nextTick > tick) continue;
            if (t.period > 0) t.nextTick += t.period;
            else t.cancel();
            // A throwing task aborts this tick; Bukkit logs it and continues.
            t.task.run();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
