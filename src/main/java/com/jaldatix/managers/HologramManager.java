/*
 * Keeps a FancyHolograms text hologram above each sell chest whose hologram is visible, showing
 * its type, owner, session earnings and a boost notice. The hook is checked once in the
 * constructor, and create, update and remove return early when it failed. The map from chest id to
 * hologram name is the only record of what was created, so removal and updates look names up
 * there. startScheduler starts a refresh every second and a periodic reset of session earnings,
 * and stopScheduler cancels both.
 */
package com.jaldatix.managers;

import com.jaldatix.JaldaTixPlugin;
import com.jaldatix.data.ChestType;
import com.jaldatix.data.JaldaTix;

import de.oliver.fancyholograms.api.FancyHologramsPlugin;
import de.oliver.fancyholograms.api.data.TextHologramData;
import de.oliver.fancyholograms.api.hologram.Hologram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.scheduler.BukkitTask;

public class HologramManager {

    private final JaldaTixPlugin plugin;
    private boolean hooked;
    /**
     * Chest id to hologram name. An entry is added only after a create succeeds, and
     * removeHologram drops it before calling the library, so a failed removal still forgets the
     * name.
     */
    private final Map<UUID, String> holograms;
    private BukkitTask resetTask;
    private BukkitTask updateTask;

    public HologramManager(JaldaTixPlugin plugin) {
        this.plugin = plugin;
        this.holograms = new HashMap<>();
        this.hooked = checkHook();
    }

    /**
     * The presence check returns false without calling the FancyHolograms API when that plugin is
     * absent; the try then confirms the API actually answers.
     */
    private boolean checkHook() {
        if (Bukkit.getPluginManager().getPlugin("FancyHolograms") == null) {
            plugin.getLogger().info("FancyHolograms not found, holograms disabled.");
            return false;
        }
        try {
            FancyHologramsPlugin.get().getHologramManager();
            plugin.getLogger().info("FancyHolograms hooked!");
            return true;
        } catch (Exception e) {
            plugin.getLogger().warning("FancyHolograms hook failed: " + e.getMessage());
            return false;
        }
    }

    public boolean isHooked() { return hooked; }

    private de.oliver.fancyholograms.api.HologramManager getManager() {
        return FancyHologramsPlugin.get().getHologramManager();
    }

    public void createHologram(JaldaTix chest) {
        if (!hooked || !plugin.getConfigManager().isHologramsEnabled()) return;
        if (!chest.isHologramVisible()) return;
        try {
            // The name is "sc_" plus the first 12 characters of the id with dashes removed, e.g.
            // 123e4567-e89b-12d3-... gives "sc_123e4567e89b".
            String name = "sc_" + chest.getChestId().toString().replace("-", "").substring(0, 12);
            // Any earlier hologram for this chest is removed first, so a chest never gets two
            // holograms and no old name is left untracked.
            removeHologram(chest);

            // Adding 0.5 on x and z puts the hologram over the block's center; the height comes
            // from config.
            Location loc = chest.getLocation().clone().add(0.5,
                    plugin.getConfigManager().getHologramHeight(), 0.5);

            TextHologramData data = new TextHologramData(name, loc);
            data.setBillboard(Display.Billboard.CENTER);
            // Not persistent, so nothing is saved by FancyHolograms; recreateAll rebuilds every
            // hologram from chest data instead.
            data.setPersistent(false);
            data.setText(getLines(chest));

            de.oliver.fancyholograms.api.HologramManager mgr = getManager();
            Hologram hologram = mgr.create(data);
            mgr.addHologram(hologram);

            // Reached only if create and add did not throw; after an error the chest has no entry,
            // so the next update tries to create again.
            holograms.put(chest.getChestId(), name);
        } catch (Exception e) {
            plugin.getLogger().warning("Hologram create error: " + e.getMessage());
        }
    }

    /**
     * Runs every second from the update task. No entry means create if visible; an entry for a
     * hidden chest means remove; an entry the library no longer knows means recreate. Otherwise
     * only the text is replaced and queueUpdate pushes it out.
     */
    public void updateHologram(JaldaTix chest) {
        if (!hooked || !plugin.getConfigManager().isHologramsEnabled()) return;

        String name = holograms.get(chest.getChestId());
        if (name == null) {
            if (chest.isHologramVisible()) createHologram(chest);
            return;
        }
        if (!chest.isHologramVisible()) {
            removeHologram(chest);
            return;
        }

        try {
            de.oliver.fancyholograms.api.HologramManager mgr = getManager();
            Optional<Hologram> opt = mgr.getHologram(name);
            if (opt.isEmpty()) {
                createHologram(chest);
                return;
            }
            Hologram hologram = opt.get();
            if (hologram.getData() instanceof TextHologramData textData) {
                textData.setText(getLines(chest));
                hologram.queueUpdate();
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Hologram update error: " + e.getMessage());
        }
    }

    public void removeHologram(JaldaTix chest) {
        if (!hooked) return;
        String name = holograms.remove(chest.getChestId());
        if (name == null) return;
        try {
            de.oliver.fancyholograms.api.HologramManager mgr = getManager();
            Optional<Hologram> opt = mgr.getHologram(name);
            if (opt.isPresent()) {
                mgr.removeHologram(opt.get());
            }
        } catch (Exception ignored) {}
    }

    public void removeAllHolograms() {
        if (!hooked) return;
        de.oliver.fancyholograms.api.HologramManager mgr = getManager();
        // Iterates a copy of the names, and clears the map afterwards even where a removal threw.
        for (String name : new ArrayList<>(holograms.values())) {
            try {
                Optional<Hologram> opt = mgr.getHologram(name);
                if (opt.isPresent()) mgr.removeHologram(opt.get());
            } catch (Exception ignored) {}
        }
        holograms.clear();
    }

    /**
     * No hook check here, because each updateHologram call does its own.
     */
    public void updateAllHolograms() {
        for (JaldaTix chest : plugin.getChestManager().getAllChests()) {
            updateHologram(chest);
        }
    }

    /**
     * Builds three lines, plus a fourth only while a boost is active. The title is light purple
     * for PREMIUM and green otherwise. Earnings use two decimals, e.g. 12.5 becomes "$12.50".
     */
    private List<String> getLines(JaldaTix chest) {
        List<String> lines = new ArrayList<>();
        String color = chest.getType() == ChestType.PREMIUM ? "§d§l" : "§a§l";
        lines.add(color + chest.getType().name() + " Sell Chest");
        lines.add("§7Owner: §f" + chest.getOwnerName());
        lines.add("§a$" + String.format("%.2f", chest.getSessionEarnings()));
        if (plugin.getBoostManager().isBoostActive()) {
            lines.add("§e§l✦ BOOST ACTIVE! ✦");
        }
        return lines;
    }

    /**
     * Minutes become ticks at 20 per second, e.g. 5 minutes gives 5*60*20 = 6000, which is used as
     * both the first delay and the period. Call stopScheduler before calling this again, since the
     * fields hold only the latest tasks.
     */
    public void startScheduler() {
        int mins = plugin.getConfigManager().getHologramResetInterval();
        resetTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (JaldaTix c : plugin.getChestManager().getAllChests()) c.resetSessionEarnings();
            updateAllHolograms();
        }, mins * 60 * 20L, mins * 60 * 20L);

        updateTask = Bukkit.getScheduler().runTaskTimer(plugin, this::updateAllHolograms, 20L, 20L);
    }

    public void stopScheduler() {
        if (resetTask != null) resetTask.cancel();
        if (updateTask != null) updateTask.cancel();
    }

    /**
     * Flips the flag even when not hooked; create and remove then do nothing.
     */
    public void toggleVisibility(JaldaTix chest) {
        chest.setHologramVisible(!chest.isHologramVisible());
        if (chest.isHologramVisible()) createHologram(chest);
        else removeHologram(chest);
    }

    /**
     * Removes every tracked hologram first, then creates one for each visible chest, so the map
     * ends up matching the chests' flags.
     */
    public void recreateAll() {
        removeAllHolograms();
        for (JaldaTix c : plugin.getChestManager().getAllChests()) {
            if (c.isHologramVisible()) createHologram(c);
        }
    }
}
