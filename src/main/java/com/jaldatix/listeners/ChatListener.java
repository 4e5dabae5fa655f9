/*
 * Captures the next chat message from a player who has a pending text input in GUIManager,
 * consumes it, and applies it to the chest GUIManager has linked to that player. Typing "cancel"
 * drops the pending state and reopens a menu. Any other text is handled on the main server thread
 * through the scheduler, because the chat event fires asynchronously. A pending nickname edit
 * takes precedence over any action; otherwise the action string selects a switch case that checks
 * or parses the text, clamps numbers, updates the chest and saves it through DataManager, and then
 * the action is cleared and a menu is reopened.
 */
package com.jaldatix.listeners;

import com.jaldatix.JaldaTixPlugin;
import com.jaldatix.data.CoopMember;
import com.jaldatix.data.JaldaTix;
import com.jaldatix.managers.GUIManager;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {

    private final JaldaTixPlugin plugin;

    public ChatListener(JaldaTixPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST priority makes this handler run before other chat listeners, and cancelling the event
     * stops the typed input from being broadcast as a normal chat line.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Trimmed so input such as " 5 " still parses and " cancel " still matches.
        String msg = event.getMessage().trim();

        // Both pending states are read once here and captured by the lambdas below, which run
        // later on the main thread.
        String action = plugin.getGUIManager().getAction(uuid);
        boolean isNickname = plugin.getGUIManager().hasPendingNickname(uuid);

        // Players with no pending input chat normally; the event is left untouched.
        if (action == null && !isNickname) return;

        event.setCancelled(true);

        UUID chestId = plugin.getGUIManager().getChest(uuid);
        // Null when no chest id is stored for the player or the id no longer resolves to a chest.
        JaldaTix chest = chestId != null ? plugin.getChestManager().getChestById(chestId) : null;

        if (msg.equalsIgnoreCase("cancel")) {
            player.sendMessage("§cAction cancelled.");
            plugin.getGUIManager().clearPendingAction(uuid);
            if (isNickname) {
                plugin.getGUIManager().removePendingNickname(uuid);
            }
            // Menus are opened on the main thread. Admins go back to the admin menu unless the
            // cancelled action was ADD_COOP or TRANSFER_OWNER; a nickname-only cancel has a null
            // action and opens the chest menu.
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (chest != null) {
                    if (player.hasPermission("jaldatix.admin") && action != null && !action.equals("ADD_COOP") && !action.equals("TRANSFER_OWNER")) {
                        plugin.getGUIManager().openAdminChest(player, chest);
                    } else {
                        plugin.getGUIManager().openChestMenu(player, chest);
                    }
                }
            });
            return;
        }

        Bukkit.getScheduler().runTask(plugin, () -> {
            // "clear" in any case stores an empty nickname. With no chest, the nickname state is
            // removed and nothing else happens.
            if (isNickname) {
                plugin.getGUIManager().removePendingNickname(uuid);
                if (chest != null) {
                    chest.setNickname(msg.equalsIgnoreCase("clear") ? "" : msg);
                    plugin.getDataManager().saveChest(chest);
                    plugin.getHologramManager().updateHologram(chest);
                    player.sendMessage("§aNickname updated!");
                    plugin.getGUIManager().openAdminChest(player, chest);
                }
                return;
            }

            // Past the nickname branch, action is non-null because of the early return above.
            // SEARCH is the only action that works without a chest; every other one is dropped
            // here.
            if (chest == null && !action.equals("SEARCH")) {
                plugin.getGUIManager().clearPendingAction(uuid);
                return;
            }

            try {
                switch (action) {
                    case "ADD_COOP":
                    case "FORCE_ADD_COOP":
                        // getPlayerExact only matches an online player whose name equals the input
                        // exactly.
                        Player target = Bukkit.getPlayerExact(msg);
                        // These early returns leave the lambda before the save, clearPendingAction
                        // and menu reopen below, so the action stays pending.
                        if (target == null) { player.sendMessage("§cPlayer not found or offline!"); return; }
                        if (target.getUniqueId().equals(chest.getOwnerUUID())) { player.sendMessage("§cOwner cannot be in co-op!"); return; }
                        if (chest.getCoopMembers().containsKey(target.getUniqueId())) { player.sendMessage("§cPlayer is already in co-op!"); return; }
                        // Only ADD_COOP enforces the chest's co-op limit; FORCE_ADD_COOP skips it.
                        if (action.equals("ADD_COOP") && chest.getCoopMembers().size() >= chest.getCoopLimitOverride()) { player.sendMessage("§cCo-op limit reached!"); return; }
                        // As in CoopManager.addMember, the share is trimmed so the owner keeps the minimum.
                        double share = Math.min(10.0, 100 - chest.getTotalCoopPercentage() - plugin.getConfigManager().getOwnerMinPercentage());
                        // Example: members already hold 75% and the owner minimum is 20, giving
                        // min(10, 5) = 5%; at 85% held the result is -5 and the add is refused.
                        if (share <= 0) { player.sendMessage("§cCannot add – owner minimum share limit reached!"); return; }
                        chest.getCoopMembers().put(target.getUniqueId(), new CoopMember(target.getUniqueId(), target.getName(), share));
                        player.sendMessage("§aAdded §f" + target.getName() + " §ato co-op!");
                        if (action.equals("ADD_COOP")) plugin.getGUIManager().openCoopMenu(player, chest);
                        else plugin.getGUIManager().openAdminChest(player, chest);
                        break;
                    case "TRANSFER_OWNER":
                        Player newOwner = Bukkit.getPlayerExact(msg);
                        if (newOwner == null) { player.sendMessage("§cPlayer not found or offline!"); return; }
                        // The new owner is removed from the co-op map because an owner cannot also
                        // be a member; the previous owner is not added to it.
                        chest.setOwnerUUID(newOwner.getUniqueId());
                        chest.getCoopMembers().remove(newOwner.getUniqueId());
                        player.sendMessage("§aTransferred ownership to §f" + newOwner.getName() + "§a!");
                        if (player.hasPermission("jaldatix.admin")) plugin.getGUIManager().openAdminChest(player, chest);
                        else plugin.getGUIManager().openChestMenu(player, chest);
                        break;
                    case "SEARCH":
                        // SEARCH only records the query and page; the admin menu is reopened after
                        // the switch only when a chest is linked.
                        plugin.getGUIManager().setAdminSearchQuery(uuid, msg);
                        plugin.getGUIManager().setAdminPage(uuid, GUIManager.AdminPage.SEARCH);
                        break;
                    case "SET_TEMP_MULT":
                        // A non-numeric value throws NumberFormatException before any setter runs,
                        // so the chest is left unchanged. Negative values are clamped to 0, and
                        // the expiry is 86,400,000 ms (24 hours) from now.
                        double mult = Double.parseDouble(msg);
                        chest.setTemporaryMultiplier(Math.max(0, mult));
                        chest.setTemporaryMultiplierExpiry(System.currentTimeMillis() + 86400000L);
                        player.sendMessage("§aTemporary multiplier set to " + chest.getTemporaryMultiplier() + "x (expires in 24h)");
                        break;
                    case "SET_AUTO_UPGRADE":
                        chest.setAutoUpgradeThreshold(Math.max(0, Double.parseDouble(msg)));
                        player.sendMessage("§aAuto upgrade threshold set to $" + chest.getAutoUpgradeThreshold());
                        break;
                    case "SET_MIN_BALANCE":
                        chest.setMinBalanceToSell(Math.max(0, Double.parseDouble(msg)));
                        player.sendMessage("§aMin balance to sell set to $" + chest.getMinBalanceToSell());
                        break;
                    case "SET_BROADCAST_HUGE":
                        chest.setBroadcastHugeSales(Math.max(0, Double.parseDouble(msg)));
                        player.sendMessage("§aBroadcast threshold set to $" + chest.getBroadcastHugeSales());
                        break;
                    case "SET_COOP_LIMIT":
                        chest.setCoopLimitOverride(Math.max(0, Integer.parseInt(msg)));
                        player.sendMessage("§aCoop limit override set to " + chest.getCoopLimitOverride());
                        break;
                    case "SET_ADMIN_NOTES":
                        chest.setAdminNotes(msg.equalsIgnoreCase("clear") ? "" : msg);
                        player.sendMessage("§aAdmin notes updated.");
                        break;
                    case "SET_HOLOGRAM_REFRESH":
                        // The refresh rate is kept at one tick or more, so "0" becomes 1.
                        chest.setHologramRefreshRate(Math.max(1, Integer.parseInt(msg)));
                        player.sendMessage("§aHologram refresh rate set to " + chest.getHologramRefreshRate() + " ticks.");
                        break;
                    case "SET_REQ_PERM":
                        chest.setRequiredPermission(msg.equalsIgnoreCase("clear") ? "" : msg);
                        player.sendMessage("§aRequired permission updated.");
                        break;
                    case "SET_STORAGE_MULT":
                        chest.setStorageMultiplier(Math.max(1, Integer.parseInt(msg)));
                        player.sendMessage("§aStorage multiplier set to " + chest.getStorageMultiplier() + "x.");
                        break;
                    case "SET_ANALYTICS_LEVEL":
                        // Clamped to the range 0 to 3: "7" gives 3 and "-2" gives 0.
                        chest.setAnalyticsLevel(Math.max(0, Math.min(3, Integer.parseInt(msg))));
                        player.sendMessage("§aAnalytics level set to " + chest.getAnalyticsLevel());
                        break;
                }
                // Skipped when parsing fails, because the exception jumps to the catch block.
                if (chest != null) plugin.getDataManager().saveChest(chest);
            } catch (NumberFormatException e) {
                player.sendMessage("§cInvalid number format!");
            }

            // Cleared even after an invalid number, so the player has to start the action again
            // from the menu.
            plugin.getGUIManager().clearPendingAction(uuid);
            // ADD_COOP, FORCE_ADD_COOP and TRANSFER_OWNER have already opened their own menu in the
            // switch.
            if (chest != null && !action.equals("ADD_COOP") && !action.equals("FORCE_ADD_COOP") && !action.equals("TRANSFER_OWNER")) plugin.getGUIManager().openAdminChest(player, chest);
        });
    }
}
