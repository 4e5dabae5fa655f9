/*
 * Manages a chest's revenue-sharing co-op members and the two-step flows in which a player first
 * picks a chest and then names a target player, either to add them or to take over ownership. The
 * direct edits (addMember, removeMember, setPercentage) check limits read from the config manager.
 * Each change they make is persisted through the data manager's saveChest. The flows store the
 * chest id per player in a pending map and schedule a 600-tick task that clears that entry.
 * completeCoopAdd or completeTransfer consumes the entry, looks the chest up by id, and validates
 * the named player before acting.
 */
package com.jaldatix.managers;

import com.jaldatix.JaldaTixPlugin;
import com.jaldatix.data.JaldaTix;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tracks co-op membership and revenue shares per chest, plus the two-step add and transfer flows
 * that wait for the player to name a target. A player has at most one pending entry per flow, and
 * starting again replaces the stored chest id and the earlier flow's timeout.
 */
public class CoopManager {
    
    private final JaldaTixPlugin plugin;
    private final Map<UUID, UUID> pendingCoop;     // player -> chest UUID
    private final Map<UUID, UUID> pendingTransfer; // player -> chest UUID
    /**
     * Holds the timeout task for each player in the add flow. It is kept so that a restarted flow
     * can cancel the earlier task, which would otherwise fire and remove the newer pending entry
     * too soon.
     */
    private final Map<UUID, BukkitTask> coopTimeouts;
    private final Map<UUID, BukkitTask> transferTimeouts;

    public CoopManager(JaldaTixPlugin plugin) {
        this.plugin = plugin;
        this.pendingCoop = new HashMap<>();
        this.pendingTransfer = new HashMap<>();
        this.coopTimeouts = new HashMap<>();
        this.transferTimeouts = new HashMap<>();
    }

    /**
     * Rejects existing members, the owner and a full chest, then gives the configured default
     * share, reduced if needed so the owner keeps the owner minimum. Example: existing members
     * total 70, default 20, owner minimum 20; totalAfter is 90, which leaves 10, less than 20, so
     * the share becomes 100 - 70 - 20 = 10.
     */
    public boolean addMember(JaldaTix chest, UUID memberUUID) {
        if (chest.isCoopMember(memberUUID)) return false;
        if (chest.getOwnerUUID().equals(memberUUID)) return false;
        if (chest.getCoopMembers().size() >= plugin.getConfigManager().getMaxCoopMembers()) return false;

        double defaultPct = plugin.getConfigManager().getDefaultCoopPercentage();
        double ownerMin = plugin.getConfigManager().getOwnerMinPercentage();
        
        // Check if adding would violate owner minimum
        double totalAfter = chest.getTotalCoopPercentage() + defaultPct;
        if (100 - totalAfter < ownerMin) {
            // Adjust to fit
            defaultPct = 100 - chest.getTotalCoopPercentage() - ownerMin;
            // If the other members already leave the owner at or below the minimum, no positive
            // share remains and the add fails.
            if (defaultPct <= 0) return false;
        }

        chest.addCoopMember(memberUUID, defaultPct);
        plugin.getDataManager().saveChest(chest);
        return true;
    }

    public boolean removeMember(JaldaTix chest, UUID memberUUID) {
        if (!chest.isCoopMember(memberUUID)) return false;
        chest.removeCoopMember(memberUUID);
        plugin.getDataManager().saveChest(chest);
        return true;
    }

    /**
     * Replaces this member's share with pct in the total, then checks that the owner still keeps
     * the minimum and that pct lies in 1..90. Example: others 30, owner minimum 20, pct 60 gives
     * 100 - 30 - 60 = 10, which is below 20, so the change is rejected.
     */
    public boolean setPercentage(JaldaTix chest, UUID memberUUID, double pct) {
        if (!chest.isCoopMember(memberUUID)) return false;
        
        double current = chest.getCoopPercentage(memberUUID);
        double others = chest.getTotalCoopPercentage() - current;
        double ownerMin = plugin.getConfigManager().getOwnerMinPercentage();
        
        if (100 - others - pct < ownerMin) return false;
        if (pct < 1 || pct > 90) return false;

        chest.setCoopPercentage(memberUUID, pct);
        plugin.getDataManager().saveChest(chest);
        return true;
    }

    /**
     * Clamps current + delta to 1..90 so a large delta saturates instead of failing, though
     * setPercentage's owner-minimum check can still reject the result. Non-members are rejected
     * there as well.
     */
    public boolean adjustPercentage(JaldaTix chest, UUID memberUUID, double delta) {
        double current = chest.getCoopPercentage(memberUUID);
        double newPct = Math.max(1, Math.min(90, current + delta));
        return setPercentage(chest, memberUUID, newPct);
    }

    // --- Co-op add flow ---

    public void startCoopAdd(UUID playerUUID, UUID chestId) {
        pendingCoop.put(playerUUID, chestId);
        // The delay is in server ticks. put returns the previous timeout task, which is cancelled
        // below so that only the newest timeout can clear the entry.
        BukkitTask old = coopTimeouts.put(playerUUID, Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The null check keeps the message from being sent when the entry was already consumed
            // or cancelled.
            if (pendingCoop.remove(playerUUID) != null) {
                Player p = Bukkit.getPlayer(playerUUID);
                if (p != null) p.sendMessage("§cCo-op addition timed out.");
            }
        }, 600L)); // 30 second timeout
        if (old != null) old.cancel();
    }

    /**
     * The pending entry is removed first, so the flow ends whatever the outcome, and a mistyped
     * name needs a fresh startCoopAdd. The timeout is not cancelled here; it later finds no entry
     * and stays silent. The member, owner and size checks repeat addMember's only to send a
     * specific message, since addMember just returns false.
     */
    public boolean completeCoopAdd(UUID playerUUID, String targetName) {
        UUID chestId = pendingCoop.remove(playerUUID);
        if (chestId == null) return false;

        JaldaTix chest = plugin.getChestManager().getChestById(chestId);
        if (chest == null) return false;

        Player player = Bukkit.getPlayer(playerUUID);
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
        
        // A name that has never joined and is not online is treated as unknown.
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            if (player != null) player.sendMessage(plugin.getConfigManager().getMessage("player-not-found"));
            return false;
        }

        UUID targetUUID = target.getUniqueId();
        // Falls back to the typed name when the server has no stored name for the target.
        String name = target.getName() != null ? target.getName() : targetName;

        if (chest.isCoopMember(targetUUID)) {
            if (player != null) player.sendMessage(plugin.getConfigManager().getMessage("coop-already-member").replace("%player%", name));
            return false;
        }

        if (chest.getOwnerUUID().equals(targetUUID)) {
            if (player != null) player.sendMessage("§cCannot add the owner as co-op!");
            return false;
        }

        if (chest.getCoopMembers().size() >= plugin.getConfigManager().getMaxCoopMembers()) {
            if (player != null) player.sendMessage(plugin.getConfigManager().getMessage("coop-limit-reached"));
            return false;
        }

        if (addMember(chest, targetUUID)) {
            // Reads back the stored share because addMember may have reduced the default. The
            // message truncates it to an int, so 12.5 shows as 12.
            double pct = chest.getCoopPercentage(targetUUID);
            if (player != null) {
                player.sendMessage(plugin.getConfigManager().getMessage("coop-added")
                    .replace("%player%", name)
                    .replace("%percentage%", String.valueOf((int) pct)));
            }
            
            Player targetP = Bukkit.getPlayer(targetUUID);
            if (targetP != null) {
                targetP.sendMessage(plugin.getConfigManager().getPrefix() + "§aYou were added to a JaldaTix co-op!");
            }
            return true;
        }
        return false;
    }

    /**
     * Only clears the entry. The scheduled timeout still runs, but it sends nothing because the
     * entry is gone.
     */
    public void cancelCoopAdd(UUID playerUUID) {
        pendingCoop.remove(playerUUID);
    }

    public boolean hasPendingCoop(UUID playerUUID) {
        return pendingCoop.containsKey(playerUUID);
    }

    // --- Transfer flow ---

    public void startTransfer(UUID playerUUID, UUID chestId) {
        pendingTransfer.put(playerUUID, chestId);
        BukkitTask old = transferTimeouts.put(playerUUID, Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (pendingTransfer.remove(playerUUID) != null) {
                Player p = Bukkit.getPlayer(playerUUID);
                if (p != null) p.sendMessage("§cTransfer timed out.");
            }
        }, 600L));
        if (old != null) old.cancel();
    }

    /**
     * Follows the same consume-then-validate order as completeCoopAdd, then hands the actual
     * ownership change to the chest manager.
     */
    public boolean completeTransfer(UUID playerUUID, String newOwnerName) {
        UUID chestId = pendingTransfer.remove(playerUUID);
        if (chestId == null) return false;

        JaldaTix chest = plugin.getChestManager().getChestById(chestId);
        if (chest == null) return false;

        Player player = Bukkit.getPlayer(playerUUID);
        OfflinePlayer newOwner = Bukkit.getOfflinePlayer(newOwnerName);
        
        if (!newOwner.hasPlayedBefore() && !newOwner.isOnline()) {
            if (player != null) player.sendMessage(plugin.getConfigManager().getMessage("player-not-found"));
            return false;
        }

        // Compares the target with the chest's current owner, not with the requesting player.
        if (newOwner.getUniqueId().equals(chest.getOwnerUUID())) {
            if (player != null) player.sendMessage("§cYou already own this chest!");
            return false;
        }

        plugin.getChestManager().transferOwnership(chest, newOwner.getUniqueId());
        return true;
    }

    public void cancelTransfer(UUID playerUUID) {
        pendingTransfer.remove(playerUUID);
    }

    public boolean hasPendingTransfer(UUID playerUUID) {
        return pendingTransfer.containsKey(playerUUID);
    }

    /**
     * Prefers the add flow's chest when both flows are pending for the same player, and returns
     * null when neither is pending.
     */
    public UUID getPendingChestId(UUID playerUUID) {
        UUID id = pendingCoop.get(playerUUID);
        return id != null ? id : pendingTransfer.get(playerUUID);
    }
}
