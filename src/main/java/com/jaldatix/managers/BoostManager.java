/*
 * Tracks one server-wide timed boost as a flag plus an end time in milliseconds. activateBoost
 * announces it, refreshes every hologram and schedules deactivateBoost for the same span in server
 * ticks. Expiry is enforced both by that task and by isBoostActive checking the clock;
 * deactivateBoost returns early when the flag is already off, so only the first of them announces
 * the end. cancelBoost clears the state silently.
 */
package com.jaldatix.managers;

import com.jaldatix.JaldaTixPlugin;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

public class BoostManager {

    private final JaldaTixPlugin plugin;
    private boolean boostActive;
    private long boostEndTime;
    private BukkitTask boostTask;

    public BoostManager(JaldaTixPlugin plugin) {
        this.plugin = plugin;
        this.boostActive = false;
        this.boostEndTime = 0;
    }

    public void activateBoost(int minutes) {
        // Clearing first stops an earlier boost's pending task from ending this new boost early.
        cancelBoost();
        boostActive = true;
        // For 5 minutes the end lies 300000 ms ahead, and the task below waits 6000 ticks at 20
        // ticks per second.
        boostEndTime = System.currentTimeMillis() + (minutes * 60 * 1000L);

        String msg = plugin.getConfigManager().getMessage("boost-activated")
                .replace("%time%", String.valueOf(minutes));
        Bukkit.broadcastMessage(msg);

        // Frissítjük az összes hologramot
        plugin.getHologramManager().updateAllHolograms();

        // Időzítő a boost végéhez
        boostTask = Bukkit.getScheduler().runTaskLater(plugin, this::deactivateBoost,
                minutes * 60 * 20L);

        plugin.getLogger().info("Boost activated for " + minutes + " minutes");
    }

    public void deactivateBoost() {
        if (!boostActive) return;
        boostActive = false;
        boostEndTime = 0;

        if (boostTask != null && !boostTask.isCancelled()) {
            boostTask.cancel();
            boostTask = null;
        }

        Bukkit.broadcastMessage(plugin.getConfigManager().getMessage("boost-deactivated"));
        plugin.getHologramManager().updateAllHolograms();
        plugin.getLogger().info("Boost ended");
    }

    public void cancelBoost() {
        boostActive = false;
        boostEndTime = 0;
        if (boostTask != null && !boostTask.isCancelled()) {
            boostTask.cancel();
            boostTask = null;
        }
    }

    public boolean isBoostActive() {
        // With no end time recorded the flag is returned as it is; an expired boost is switched
        // off here, which also broadcasts the end message.
        if (!boostActive || boostEndTime <= 0) return boostActive;
        // Ellenőrizzük hogy még él-e
        if (System.currentTimeMillis() > boostEndTime) {
            deactivateBoost();
            return false;
        }
        return true;
    }

    public long getRemainingSeconds() {
        if (!boostActive || boostEndTime == 0) return 0;
        long remaining = boostEndTime - System.currentTimeMillis();
        // Integer division truncates, so 1999 ms left reports 1, and a passed end time gives 0.
        return Math.max(0, remaining / 1000L);
    }

    public String getRemainingFormatted() {
        long secs = getRemainingSeconds();
        if (secs <= 0) return "00:00";
        long mins = secs / 60;
        long seconds = secs % 60;
        // 125 seconds becomes "02:05"; minutes are not wrapped into hours, so 3700 seconds gives
        // "61:40".
        return String.format("%02d:%02d", mins, seconds);
    }
}
