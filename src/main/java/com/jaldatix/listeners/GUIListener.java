/*
 * Routes clicks inside this plugin's chest menus to the handler for whichever menu the GUIManager
 * records the player as viewing, and clears that record when the player leaves the menus. Each
 * handler looks the chest up again through the stored chest id, changes the chest or opens the
 * next view, saves through the DataManager, and usually reopens the same menu to redraw it. Some
 * buttons close the inventory and record a pending action or nickname instead, so the player's
 * next chat message supplies a value. Destructive buttons open a confirm dialog, and handleConfirm
 * runs the matching action afterwards. The close handler waits one tick before deciding whether
 * the player's menu state can be dropped.
 */
package com.jaldatix.listeners;

import com.jaldatix.JaldaTixPlugin;
import com.jaldatix.data.ChestType;
import com.jaldatix.data.JaldaTix;
import com.jaldatix.managers.GUIManager;
import com.jaldatix.utils.JaldaTixItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Registered as a Bukkit listener; it keeps no state of its own, and all per-player menu state
 * lives in the GUIManager reached through the plugin.
 */
public class GUIListener implements Listener {
    
    /**
     * Single entry point to every manager used here: GUI, chest, data, co-op, boost, hologram and
     * config.
     */
    private final JaldaTixPlugin plugin;
    
    public GUIListener(JaldaTixPlugin plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Only players have menu state, so clicks by any other kind of HumanEntity are ignored.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        
        // A null result means the player is not in one of this plugin's menus, so ordinary
        // inventories pass through untouched.
        GUIManager.GUIType gui = plugin.getGUIManager().getGUI(player.getUniqueId());
        if (gui == null) return;
        
        // Cancelling before the top-inventory check also blocks clicks in the player's own
        // inventory, so no item can be moved into or out of a menu by shift-clicking from below.
        event.setCancelled(true);
        // Slots of the player's own inventory below the menu are no menu buttons.
        if (event.getClickedInventory() != event.getView().getTopInventory()) return;
        
        ItemStack clicked = event.getCurrentItem();
        // Empty slots are not buttons; this also ensures the handlers below can call
        // getCurrentItem().getType() without a null check.
        if (clicked == null || clicked.getType().isAir()) return;
        
        // The click sound plays for every filled top slot, before the handler decides whether the
        // slot does anything.
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1f);
        
        // Confirm receives only the slot number, because its choice depends on the slot alone and
        // not on the click type.
        switch (gui) {
            case CHEST_MENU: handleChestMenu(player, event); break;
            case COOP_MENU: handleCoopMenu(player, event); break;
            case COOP_PERMS: handleCoopPerms(player, event); break;
            case ADMIN_MAIN: handleAdminMain(player, event); break;
            case ADMIN_CHEST: handleAdminChest(player, event); break;
            case CONFIRM: handleConfirm(player, event.getSlot()); break;
        }
    }
    
    private void handleChestMenu(Player player, InventoryClickEvent event) {
        // The chest id was stored when the menu opened; the chest is looked up again because it
        // may have been removed since.
        UUID chestId = plugin.getGUIManager().getChest(player.getUniqueId());
        if (chestId == null) return;
        
        JaldaTix chest = plugin.getChestManager().getChestById(chestId);
        // Closing the menu stops the player from pressing more buttons on a chest that no longer
        // exists.
        if (chest == null) { player.closeInventory(); return; }
        
        // Co-op, storage, sell and close work for any viewer, while the toggle, transfer and
        // remove buttons return early for anyone but the owner.
        boolean isOwner = chest.getOwnerUUID().equals(player.getUniqueId());
        int slot = event.getSlot();
        
        switch (slot) {
            case 20:
                plugin.getGUIManager().openCoopMenu(player, chest);
                break;
            case 22:
                player.closeInventory();
                plugin.getGUIManager().openStorage(player, chest);
                break;
            case 24:
                // forceSell returns the amount earned; zero or less means nothing sold, so the
                // config message is shown instead of a price.
                double amt = plugin.getChestManager().forceSell(chest);
                player.sendMessage(amt > 0 ? "§aSold for §e$" + String.format("%.2f", amt) : plugin.getConfigManager().getMessage("no-sellable-items"));
                plugin.getGUIManager().openChestMenu(player, chest);
                break;
            case 29:
                if (!isOwner) return;
                // Shift-left must be tested first because isLeftClick is also true for it; the
                // order gives shift-left pause, other shift (right) notifications, plain left
                // active, and anything else hologram.
                if (event.isShiftClick() && event.isLeftClick()) {
                    // Each branch checks the admin lock set by handleToggle, so a setting an admin
                    // has changed cannot be flipped back by the owner; the early return also skips
                    // the save.
                    if (chest.isAdminLocked("PAUSED")) { player.sendMessage("§c§lZÁROLVA! §7Ezt az admin letiltotta."); return; }
                    chest.setPaused(!chest.isPaused());
                    player.sendMessage(chest.isPaused() ? "§cSelling paused." : "§aSelling resumed.");
                } else if (event.isShiftClick()) {
                    if (chest.isAdminLocked("OWNER_NOTIFY")) { player.sendMessage("§c§lZÁROLVA! §7Ezt az admin letiltotta."); return; }
                    chest.setOwnerNotifications(!chest.isOwnerNotifications());
                    player.sendMessage(chest.isOwnerNotifications() ? "§aNotifications enabled." : "§cNotifications disabled.");
                } else if (event.isLeftClick()) {
                    if (chest.isAdminLocked("ACTIVE")) { player.sendMessage("§c§lZÁROLVA! §7Ezt az admin letiltotta."); return; }
                    chest.setActive(!chest.isActive());
                    player.sendMessage(chest.isActive() ? "§aChest activated." : "§cChest deactivated.");
                } else {
                    if (chest.isAdminLocked("HOLOGRAM")) { player.sendMessage("§c§lZÁROLVA! §7Ezt az admin letiltotta."); return; }
                    chest.setHologramVisible(!chest.isHologramVisible());
                    // Only the hologram setting needs the hologram redrawn at once.
                    plugin.getHologramManager().updateHologram(chest);
                }
                // One save and one redraw serve all four toggle branches.
                plugin.getDataManager().saveChest(chest);
                plugin.getGUIManager().openChestMenu(player, chest);
                break;
            case 31:
                if (!isOwner) return;
                // The pending action is recorded before closing so that the close handler finds it
                // and keeps the menu state; the player's next chat line is read as the new owner's
                // name.
                plugin.getGUIManager().setPendingAction(player.getUniqueId(), "TRANSFER_OWNER");
                player.closeInventory();
                player.sendMessage("§e§lType the new owner's name in chat:");
                player.sendMessage("§7Type 'cancel' to cancel.");
                break;
            case 33:
                if (!isOwner) return;
                // The title passed here is the key handleConfirm switches on, so it must match the
                // case label there exactly.
                plugin.getGUIManager().openConfirm(player, "Remove Chest", "Remove this JaldaTix? Items will be returned to you.");
                break;
            case 49:
                player.closeInventory();
                break;
        }
    }
    
    private void handleCoopMenu(Player player, InventoryClickEvent event) {
        UUID chestId = plugin.getGUIManager().getChest(player.getUniqueId());
        if (chestId == null) return;
        
        JaldaTix chest = plugin.getChestManager().getChestById(chestId);
        if (chest == null) { player.closeInventory(); return; }
        
        boolean isOwner = chest.getOwnerUUID().equals(player.getUniqueId());
        int slot = event.getSlot();
        
        // Clicking a member slot
        int[] memberSlots = {19, 21, 23};
        for (int i = 0; i < memberSlots.length; i++) {
            // Non-owners fall through to the switch below, which has no case for these slots, so
            // their clicks do nothing.
            if (slot == memberSlots[i] && isOwner) {
                int idx = 0;
                UUID targetUUID = null;
                for (UUID uuid : chest.getCoopMembers().keySet()) {
                    if (idx == i) { targetUUID = uuid; break; }
                    idx++;
                }
                // A slot whose index is past the number of members has no one to act on.
                if (targetUUID == null) return;
                
                ClickType click = event.getClick();
                // The drop key opens this member's permission view, and a middle click removes the
                // member.
                if (click == ClickType.DROP) {
                    plugin.getGUIManager().openCoopPerms(player, chest, targetUUID);
                } else if (click == ClickType.MIDDLE) {
                    plugin.getCoopManager().removeMember(chest, targetUUID);
                    player.sendMessage("§aMember removed!");
                    plugin.getGUIManager().openCoopMenu(player, chest);
                } else {
                    // Shift-right adds 10, shift-left subtracts 10, right adds 5, and any other
                    // click, including a plain left click, subtracts 5 from the member's
                    // percentage.
                    double delta = (click == ClickType.SHIFT_RIGHT) ? 10.0 :
                                   (click == ClickType.SHIFT_LEFT) ? -10.0 :
                                   (click == ClickType.RIGHT) ? 5.0 : -5.0;
                    // adjustPercentage returns false when the change is refused; the menu is
                    // redrawn either way so it shows the current shares.
                    boolean ok = plugin.getCoopManager().adjustPercentage(chest, targetUUID, delta);
                    if (!ok) player.sendMessage("§cCannot adjust – owner minimum share limit reached!");
                    plugin.getGUIManager().openCoopMenu(player, chest);
                }
                return;
            }
        }
        
        switch (slot) {
            case 46:
                if (!isOwner) return;
                // The add button does nothing once the member count reaches the chest's co-op
                // limit override.
                if (chest.getCoopMembers().size() >= chest.getCoopLimitOverride()) return;
                plugin.getGUIManager().setPendingAction(player.getUniqueId(), "ADD_COOP");
                player.closeInventory();
                player.sendMessage("§e§lType the player name to add in chat:");
                break;
            case 32:
                if (!isOwner) return;
                // The owner is counted alongside the members; a total below 2 means there are no
                // members to split with.
                int total = chest.getCoopMembers().size() + 1;
                if (total < 2) return;
                // Example: two members give total 3, 100 / 3 * 10 = 333.33, the floor is 333, so
                // each member gets 33.3.
                double equalPct = Math.floor((100.0 / total) * 10) / 10.0; // truncate to 1 decimal
                boolean allOk = true;
                // Only members are passed to setPercentage; the owner's share is not set by this
                // loop, and one refused member marks the result as partial.
                for (UUID uuid : chest.getCoopMembers().keySet()) {
                    if (!plugin.getCoopManager().setPercentage(chest, uuid, equalPct)) allOk = false;
                }
                plugin.getDataManager().saveChest(chest);
                player.sendMessage(allOk ? "§aEqual split applied!" : "§cCould not fully apply equal split.");
                plugin.getGUIManager().openCoopMenu(player, chest);
                break;
            case 37:
                if (!isOwner) return;
                // Same admin-lock check as in the chest menu, which handleToggle sets when an
                // admin changes owner notifications.
                if (chest.isAdminLocked("OWNER_NOTIFY")) { player.sendMessage("§c§lZÁROLVA! §7Admin letiltotta."); return; }
                chest.setOwnerNotifications(!chest.isOwnerNotifications());
                plugin.getDataManager().saveChest(chest);
                plugin.getGUIManager().openCoopMenu(player, chest);
                break;
            case 39:
                if (!isOwner) return;
                if (chest.isAdminLocked("COOP_NOTIFY")) { player.sendMessage("§c§lZÁROLVA! §7Admin letiltotta."); return; }
                chest.setCoopNotifications(!chest.isCoopNotifications());
                plugin.getDataManager().saveChest(chest);
                plugin.getGUIManager().openCoopMenu(player, chest);
                break;
            // Back returns to the chest menu and is open to non-owners as well.
            case 49:
                plugin.getGUIManager().openChestMenu(player, chest);
                break;
        }
    }
    
    private void handleCoopPerms(Player player, InventoryClickEvent event) {
        UUID chestId = plugin.getGUIManager().getChest(player.getUniqueId());
        // Both the chest and the member being edited were stored when openCoopPerms opened this
        // view; without either, the click is ignored.
        UUID memberUUID = plugin.getGUIManager().getMember(player.getUniqueId());
        if (chestId == null || memberUUID == null) return;
        
        JaldaTix chest = plugin.getChestManager().getChestById(chestId);
        if (chest == null) { player.closeInventory(); return; }
        
        switch (event.getSlot()) {
            case 10:
                // Slots 10 and 12 flip one permission each, while 20 grants both and 22 revokes
                // both; every change is saved and the view is redrawn.
                chest.setCoopAccess(memberUUID, !chest.hasCoopAccess(memberUUID));
                plugin.getDataManager().saveChest(chest);
                plugin.getGUIManager().openCoopPerms(player, chest, memberUUID);
                break;
            case 12:
                chest.setCoopBreak(memberUUID, !chest.hasCoopBreak(memberUUID));
                plugin.getDataManager().saveChest(chest);
                plugin.getGUIManager().openCoopPerms(player, chest, memberUUID);
                break;
            case 20:
                chest.setCoopAccess(memberUUID, true);
                chest.setCoopBreak(memberUUID, true);
                plugin.getDataManager().saveChest(chest);
                plugin.getGUIManager().openCoopPerms(player, chest, memberUUID);
                break;
            case 22:
                chest.setCoopAccess(memberUUID, false);
                chest.setCoopBreak(memberUUID, false);
                plugin.getDataManager().saveChest(chest);
                plugin.getGUIManager().openCoopPerms(player, chest, memberUUID);
                break;
            // Back to the co-op list for the same chest.
            case 31:
                plugin.getGUIManager().openCoopMenu(player, chest);
                break;
        }
    }
    
    private void handleAdminMain(Player player, InventoryClickEvent event) {
        int slot = event.getSlot();
        // The current page decides which chest a list slot maps to.
        int page = plugin.getGUIManager().getPage(player.getUniqueId());
        
        // Slots 9 to 44 hold up to 36 chest icons per page; only chest-material items count, so
        // filler items in that range are ignored.
        if (slot >= 9 && slot < 45 && event.getCurrentItem().getType() == Material.CHEST) {
            List<JaldaTix> all = new ArrayList<>(plugin.getChestManager().getAllChests());
            // Example: page 1, slot 12 gives 1 * 36 + 3 = 39; the index picks the chest that was
            // drawn only if getAllChests iterates in the same order as when the page was built.
            int idx = page * 36 + (slot - 9);
            if (idx < all.size()) {
                // Opening a chest from the list always starts on its core page.
                plugin.getGUIManager().setAdminPage(player.getUniqueId(), GUIManager.AdminPage.CORE);
                plugin.getGUIManager().openAdminChest(player, all.get(idx));
            }
            return;
        }
        
        switch (slot) {
            case 45: if (page > 0) plugin.getGUIManager().openAdminMain(player, page - 1); break;
            case 46:
                // Shift-right ends the boost, other shift clicks start one with 60, a plain left
                // click with 10, and any other click with 30.
                if (event.isShiftClick() && event.isRightClick()) plugin.getBoostManager().deactivateBoost();
                else if (event.isShiftClick()) plugin.getBoostManager().activateBoost(60);
                else if (event.isLeftClick()) plugin.getBoostManager().activateBoost(10);
                else plugin.getBoostManager().activateBoost(30);
                plugin.getGUIManager().openAdminMain(player, page);
                break;
            case 47: plugin.getGUIManager().openConfirm(player, "Pause All", "Pause auto-selling on ALL chests server-wide?"); break;
            case 48:
                // Resume all needs no confirm; pausing, hiding holograms and deleting all go
                // through the confirm dialog instead.
                for (JaldaTix c : plugin.getChestManager().getAllChests()) { c.setPaused(false); plugin.getDataManager().saveChest(c); }
                player.sendMessage("§aResumed all chests.");
                plugin.getGUIManager().openAdminMain(player, page);
                break;
            case 50: plugin.getGUIManager().openConfirm(player, "Hide Holograms", "Hide all holograms server-wide?"); break;
            case 51:
                // The reload runs before the holograms are rebuilt, so the new holograms use the
                // reloaded configuration.
                plugin.reloadPlugin();
                plugin.getHologramManager().recreateAll();
                player.sendMessage("§aConfig reloaded!");
                plugin.getGUIManager().openAdminMain(player, page);
                break;
            case 52: plugin.getGUIManager().openConfirm(player, "DELETE ALL", "Delete ALL SellChests server-wide?"); break;
            case 53: plugin.getGUIManager().openAdminMain(player, page + 1); break;
        }
    }
    
    /**
     * Admin editor for one chest, split into pages; buttons in the tab row and a few fixed slots
     * act the same on every page, and the remaining slots mean different things on each page.
     */
    private void handleAdminChest(Player player, InventoryClickEvent event) {
        UUID chestId = plugin.getGUIManager().getChest(player.getUniqueId());
        if (chestId == null) return;
        
        JaldaTix chest = plugin.getChestManager().getChestById(chestId);
        if (chest == null) { player.closeInventory(); return; }
        
        int slot = event.getSlot();
        boolean left = event.isLeftClick();
        boolean right = event.isRightClick();
        boolean shift = event.isShiftClick();
        
        // Navigation
        if (slot == 49) { plugin.getGUIManager().openAdminMain(player, plugin.getGUIManager().getPage(player.getUniqueId())); return; }
        
        // Slots 2 to 5 switch tabs by storing the new page and redrawing; the stored page is then
        // read below to interpret the next click.
        if (slot == 2) { plugin.getGUIManager().setAdminPage(player.getUniqueId(), GUIManager.AdminPage.CORE); plugin.getGUIManager().openAdminChest(player, chest); return; }
        if (slot == 3) { plugin.getGUIManager().setAdminPage(player.getUniqueId(), GUIManager.AdminPage.ECONOMY); plugin.getGUIManager().openAdminChest(player, chest); return; }
        if (slot == 4) { plugin.getGUIManager().setAdminPage(player.getUniqueId(), GUIManager.AdminPage.COOP_STATS); plugin.getGUIManager().openAdminChest(player, chest); return; }
        if (slot == 5) { plugin.getGUIManager().setAdminPage(player.getUniqueId(), GUIManager.AdminPage.ADVANCED); plugin.getGUIManager().openAdminChest(player, chest); return; }
        // The search query is typed in chat, so the menu is closed under a pending SEARCH action.
        if (slot == 6 || slot == 8) {
            plugin.getGUIManager().setPendingAction(player.getUniqueId(), "SEARCH");
            player.closeInventory();
            player.sendMessage("§aKérlek írd be a chatbe, hogy mit keresel a beállítások között!");
            return;
        }
        
        GUIManager.AdminPage page = plugin.getGUIManager().getAdminPage(player.getUniqueId());
        
        // ===== CORE PAGE =====
        if (page == GUIManager.AdminPage.CORE) {
            if (slot >= 18 && slot <= 21) {
                // Example: slot 20 gives 20 - 18 = 2, which is PAUSED.
                String[] sets = {"ACTIVE", "LOCKED", "PAUSED", "HOLOGRAM"};
                handleToggle(player, chest, sets[slot - 18], event);
            }
            // Chest Type
            else if (slot == 22) {
                // Left click sets NORMAL and any other click sets PREMIUM, whereas slot 32 below
                // simply flips between the two.
                ChestType newType = left ? ChestType.NORMAL : ChestType.PREMIUM;
                plugin.getChestManager().changeType(chest, newType);
                plugin.getGUIManager().openAdminChest(player, chest);
            }
            // Transfer
            else if (slot == 23) {
                plugin.getGUIManager().setPendingAction(player.getUniqueId(), "TRANSFER_OWNER");
                player.closeInventory();
                player.sendMessage("§eType the new owner's name in chat (or 'cancel'):");
            }
            // Teleport to chest
            else if (slot == 24) {
                // The location is cloned because Bukkit's Location.add changes the object it is
                // called on; the offsets put the player at the centre of the block, one block up.
                player.teleport(chest.getLocation().clone().add(0.5, 1, 0.5));
                player.closeInventory();
            }
            // Summon owner
            else if (slot == 25) {
                Player owner = Bukkit.getPlayer(chest.getOwnerUUID());
                // Only an online owner can be moved; otherwise the admin is told the owner is
                // offline.
                if (owner != null && owner.isOnline()) {
                    owner.teleport(chest.getLocation().clone().add(0.5, 1, 0.5));
                    player.sendMessage("§aSummoned owner.");
                } else player.sendMessage("§cOwner is offline!");
            }
            // View storage
            else if (slot == 28) {
                player.closeInventory();
                plugin.getGUIManager().openStorage(player, chest);
            }
            // Clear storage
            else if (slot == 29) {
                plugin.getGUIManager().openConfirm(player, "Clear Storage", "Delete all items in storage?");
            }
            // Force sell
            else if (slot == 30) {
                double amt = plugin.getChestManager().forceSell(chest);
                player.sendMessage(amt > 0 ? "§aSold for §e$" + String.format("%.2f", amt) : "§cNo sellable items.");
                plugin.getGUIManager().openAdminChest(player, chest);
            }
            // Nickname
            else if (slot == 31) {
                if (right) {
                    // Right click clears the nickname at once; any other click asks for a new one
                    // in chat, recording the chest id so the close handler keeps the menu state.
                    chest.setNickname("");
                    plugin.getDataManager().saveChest(chest);
                    plugin.getGUIManager().openAdminChest(player, chest);
                } else {
                    plugin.getGUIManager().setPendingNickname(player.getUniqueId(), chestId);
                    player.closeInventory();
                    player.sendMessage("§eType the new nickname in chat:");
                }
            }
            // Toggle type
            else if (slot == 32) {
                plugin.getChestManager().changeType(chest, chest.getType() == ChestType.NORMAL ? ChestType.PREMIUM : ChestType.NORMAL);
                plugin.getGUIManager().openAdminChest(player, chest);
            }
            // Give item
            else if (slot == 33) {
                Player owner = Bukkit.getPlayer(chest.getOwnerUUID());
                if (owner != null && owner.isOnline()) {
                    // addItem returns whatever did not fit, and those items are dropped at the
                    // owner's feet so nothing is lost.
                    HashMap<Integer, ItemStack> overflow = owner.getInventory().addItem(JaldaTixItem.create(chest.getType()));
                    overflow.values().forEach(i -> owner.getWorld().dropItemNaturally(owner.getLocation(), i));
                    player.sendMessage("§aItem given.");
                } else player.sendMessage("§cOwner offline.");
            }
            // Delete
            else if (slot == 35) {
                plugin.getGUIManager().openConfirm(player, "Delete Chest", "Permanently delete this JaldaTix?");
            }
        }
        // ===== ECONOMY PAGE =====
        else if (page == GUIManager.AdminPage.ECONOMY) {
            // Reset earnings
            if (slot == 18) { chest.setTotalEarnings(0); plugin.getDataManager().saveChest(chest); plugin.getGUIManager().openAdminChest(player, chest); }
            // Boost exempt
            else if (slot == 19) handleToggle(player, chest, "BOOST_EXEMPT", event);
            // Tax Rate (+/-5 or +/-1 with shift)
            else if (slot == 20) {
                // Shift-left subtracts 1, shift-right adds 1, left subtracts 5 and any other click
                // adds 5, then the result is clamped to 0..100; for example, 98 plus 5 becomes
                // 100.
                chest.setTaxRate(Math.max(0, Math.min(100, chest.getTaxRate() + (shift ? (left ? -1 : 1) : (left ? -5 : 5)))));
                plugin.getDataManager().saveChest(chest); plugin.getGUIManager().openAdminChest(player, chest);
            }
            // Admin Multiplier (+/-0.5 or +/-0.1)
            else if (slot == 21) {
                // Middle click resets the multiplier to 0; other clicks step by 0.5, or by 0.1
                // with shift.
                if (event.getClick() == ClickType.MIDDLE) { chest.setCustomMultiplier(0); }
                else {
                    double delta = shift ? (left ? -0.1 : 0.1) : (left ? -0.5 : 0.5);
                    // Rounding to one decimal keeps repeated 0.1 steps from drifting, and the
                    // result never goes below 0; for example, 1.0 + 0.1 rounds to 1.1.
                    chest.setCustomMultiplier(Math.max(0, Math.round((chest.getCustomMultiplier() + delta) * 10.0) / 10.0));
                }
                plugin.getDataManager().saveChest(chest); plugin.getGUIManager().openAdminChest(player, chest);
            }
            // Temp Multiplier
            else if (slot == 22) {
                // Free-form values such as this one are typed in chat; each prompt records its own
                // action name so the chat handling knows which field the text sets.
                plugin.getGUIManager().setPendingAction(player.getUniqueId(), "SET_TEMP_MULT");
                player.closeInventory(); player.sendMessage("§eType temp multiplier in chat:");
            }
            // Earnings Cap (+/-1000 or +/-10000)
            else if (slot == 23) {
                if (event.getClick() == ClickType.MIDDLE) { chest.setEarningsCap(0); }
                else {
                    double delta = shift ? (left ? -10000 : 10000) : (left ? -1000 : 1000);
                    // Middle click resets the cap to 0; otherwise it steps by 1000, or by 10000
                    // with shift, and never drops below 0.
                    chest.setEarningsCap(Math.max(0, chest.getEarningsCap() + delta));
                }
                plugin.getDataManager().saveChest(chest); plugin.getGUIManager().openAdminChest(player, chest);
            }
            // Sell Interval (+/-10 or +/-60)
            else if (slot == 24) {
                int delta = shift ? (left ? -60 : 60) : (left ? -10 : 10);
                // The sell interval never falls below 10, so for example 15 - 10 gives 10 and not
                // 5.
                chest.setSellInterval(Math.max(10, chest.getSellInterval() + delta));
                plugin.getDataManager().saveChest(chest); plugin.getGUIManager().openAdminChest(player, chest);
            }
            // Max Sell/Cycle (+/-64 or reset)
            else if (slot == 25) {
                if (event.getClick() == ClickType.MIDDLE) { chest.setMaxSellPerCycle(0); }
                else { chest.setMaxSellPerCycle(Math.max(0, chest.getMaxSellPerCycle() + (left ? -64 : 64))); }
                plugin.getDataManager().saveChest(chest); plugin.getGUIManager().openAdminChest(player, chest);
            }
            // Reset session
            else if (slot == 28) {
                chest.resetSessionEarnings();
                plugin.getDataManager().saveChest(chest); plugin.getGUIManager().openAdminChest(player, chest);
            }
            // Auto Upgrade
            else if (slot == 29) {
                plugin.getGUIManager().setPendingAction(player.getUniqueId(), "SET_AUTO_UPGRADE");
                player.closeInventory(); player.sendMessage("§eType auto upgrade threshold ($ amount) in chat:");
            }
            // Min Balance
            else if (slot == 30) {
                plugin.getGUIManager().setPendingAction(player.getUniqueId(), "SET_MIN_BALANCE");
                player.closeInventory(); player.sendMessage("§eType minimum balance ($ amount) in chat:");
            }
            // Broadcast
            else if (slot == 31) {
                plugin.getGUIManager().setPendingAction(player.getUniqueId(), "SET_BROADCAST_HUGE");
                player.closeInventory(); player.sendMessage("§eType broadcast threshold ($ amount) in chat:");
            }
        }
        // ===== CO-OP STATS PAGE =====
        else if (page == GUIManager.AdminPage.COOP_STATS) {
            // Co-op menu
            if (slot == 18) { plugin.getGUIManager().openCoopMenu(player, chest); }
            // Toggles
            else if (slot == 19) handleToggle(player, chest, "PUBLIC_VIEW", event);
            else if (slot == 20) handleToggle(player, chest, "OWNER_NOTIFY", event);
            else if (slot == 21) handleToggle(player, chest, "COOP_NOTIFY", event);
            // Reset stats
            else if (slot == 22) plugin.getGUIManager().openConfirm(player, "Reset Statistics", "Reset ALL statistics to 0?");
            else if (slot == 23) {
                chest.resetCoopEarnings();
                plugin.getDataManager().saveChest(chest);
                plugin.getGUIManager().openAdminChest(player, chest);
            }
            // Force add coop
            else if (slot == 25) {
                plugin.getGUIManager().setPendingAction(player.getUniqueId(), "FORCE_ADD_COOP");
                player.closeInventory(); player.sendMessage("§eType player name to force-add in chat:");
            }
            // Clear all coop
            else if (slot == 28) plugin.getGUIManager().openConfirm(player, "Clear All Coop", "Remove ALL co-op members?");
            // History
            else if (slot == 29) {
                // History is sent as chat lines and the menu stays open.
                player.sendMessage("§6§l=== History ===");
                player.sendMessage("§7Transactions: §f" + chest.getTotalTransactions());
                player.sendMessage("§7Items Sold: §f" + chest.getTotalItemsSold());
            }
            // Coop limit override
            else if (slot == 30) {
                plugin.getGUIManager().setPendingAction(player.getUniqueId(), "SET_COOP_LIMIT");
                player.closeInventory(); player.sendMessage("§eType coop limit override in chat:");
            }
        }
        // ===== ADVANCED PAGE =====
        else if (page == GUIManager.AdminPage.ADVANCED) {
            // Toggles
            if (slot == 18) handleToggle(player, chest, "AUTO_CLEAR", event);
            else if (slot == 20) handleToggle(player, chest, "OFFLINE_SELLING", event);
            else if (slot == 21) handleToggle(player, chest, "CHUNK_LOAD", event);
            else if (slot == 22) handleToggle(player, chest, "MAINTENANCE", event);
            else if (slot == 23) handleToggle(player, chest, "PARTICLES", event);
            else if (slot == 24) handleToggle(player, chest, "SOUNDS", event);
            else if (slot == 25) handleToggle(player, chest, "EXP_DROPS", event);
            else if (slot == 26) handleToggle(player, chest, "WIPE_IMMUNE", event);
            // Admin notes
            else if (slot == 27) {
                plugin.getGUIManager().setPendingAction(player.getUniqueId(), "SET_ADMIN_NOTES");
                player.closeInventory(); player.sendMessage("§eType admin notes in chat:");
            }
            // Filter mode cycle
            else if (slot == 28) {
                // Any filter mode other than BLACKLIST becomes BLACKLIST, so the value alternates
                // between the two strings.
                chest.setFilterMode(chest.getFilterMode().equals("BLACKLIST") ? "WHITELIST" : "BLACKLIST");
                plugin.getDataManager().saveChest(chest);
                plugin.getGUIManager().openAdminChest(player, chest);
            }
            // Tax destination
            else if (slot == 29) {
                // Same two-way flip between SERVER and OWNER; any other stored value becomes
                // SERVER.
                chest.setTaxDestination(chest.getTaxDestination().equals("SERVER") ? "OWNER" : "SERVER");
                plugin.getDataManager().saveChest(chest);
                plugin.getGUIManager().openAdminChest(player, chest);
            }
            // Hologram refresh
            else if (slot == 30) {
                plugin.getGUIManager().setPendingAction(player.getUniqueId(), "SET_HOLOGRAM_REFRESH");
                player.closeInventory(); player.sendMessage("§eType hologram refresh rate in ticks:");
            }
            // Required permission
            else if (slot == 31) {
                plugin.getGUIManager().setPendingAction(player.getUniqueId(), "SET_REQ_PERM");
                player.closeInventory(); player.sendMessage("§eType required permission string:");
            }
            // Storage multiplier
            else if (slot == 32) {
                plugin.getGUIManager().setPendingAction(player.getUniqueId(), "SET_STORAGE_MULT");
                player.closeInventory(); player.sendMessage("§eType storage multiplier:");
            }
            // Analytics level
            else if (slot == 33) {
                plugin.getGUIManager().setPendingAction(player.getUniqueId(), "SET_ANALYTICS_LEVEL");
                player.closeInventory(); player.sendMessage("§eType analytics level (0-3):");
            }
        }
        // ===== SEARCH PAGE =====
        else if (page == GUIManager.AdminPage.SEARCH) {
            // New Search button
            if (slot == 40) { 
                plugin.getGUIManager().clearAdminSearchQuery(player.getUniqueId());
                plugin.getGUIManager().setAdminPage(player.getUniqueId(), GUIManager.AdminPage.CORE);
                plugin.getGUIManager().openAdminChest(player, chest); 
            }
        }
    }
    
    /**
     * LOCKED, MAINTENANCE and WIPE_IMMUNE are never admin-locked, so for them a shift-click
     * toggles like a plain click.
     */
    private boolean supportsAdminLock(String settingId) {
        return !settingId.equals("LOCKED") && !settingId.equals("MAINTENANCE") && !settingId.equals("WIPE_IMMUNE");
    }
    
    /**
     * Admin toggle shared by the pages above: it either flips a setting and locks it against the
     * owner, or removes that lock, then saves and redraws the admin view.
     */
    private void handleToggle(Player player, JaldaTix chest, String settingId, InventoryClickEvent event) {
        boolean lockable = supportsAdminLock(settingId);
        
        // A shift-click on a lockable setting only removes the lock and leaves the value as it is.
        if (lockable && event.isShiftClick()) {
            // Shift-click: unlock (remove admin lock)
            chest.setAdminLocked(settingId, false);
            player.sendMessage("§aFeloldva! §7A tulajdonos mostantól újra állíthatja ezt a beállítást.");
        } else {
            // Normal toggle
            switch (settingId) {
                case "ACTIVE": chest.setActive(!chest.isActive()); break;
                case "LOCKED": chest.setLocked(!chest.isLocked()); break;
                case "PAUSED": chest.setPaused(!chest.isPaused()); break;
                // Hologram visibility is the only toggle that also needs the hologram redrawn
                // immediately.
                case "HOLOGRAM": chest.setHologramVisible(!chest.isHologramVisible()); plugin.getHologramManager().updateHologram(chest); break;
                case "BOOST_EXEMPT": chest.setBoostExempt(!chest.isBoostExempt()); break;
                case "PUBLIC_VIEW": chest.setPublicView(!chest.isPublicView()); break;
                case "OWNER_NOTIFY": chest.setOwnerNotifications(!chest.isOwnerNotifications()); break;
                case "COOP_NOTIFY": chest.setCoopNotifications(!chest.isCoopNotifications()); break;
                case "AUTO_CLEAR": chest.setAutoClearOnFull(!chest.isAutoClearOnFull()); break;
                case "OFFLINE_SELLING": chest.setOfflineSelling(!chest.isOfflineSelling()); break;
                case "CHUNK_LOAD": chest.setChunkLoadRequired(!chest.isChunkLoadRequired()); break;
                case "MAINTENANCE": chest.setMaintenanceMode(!chest.isMaintenanceMode()); break;
                case "PARTICLES": chest.setParticleEffects(!chest.isParticleEffects()); break;
                case "SOUNDS": chest.setSoundEffects(!chest.isSoundEffects()); break;
                case "EXP_DROPS": chest.setExpDrops(!chest.isExpDrops()); break;
                case "WIPE_IMMUNE": chest.setGlobalWipeImmunity(!chest.isGlobalWipeImmunity()); break;
            }
            // Lock the setting against owner changes where admin locks are supported
            if (lockable) {
                // The owner-side handlers check this same lock by the same string id before
                // letting the owner change the setting.
                chest.setAdminLocked(settingId, true);
            }
        }
        // Saved in both branches, so lock changes persist as well as value changes.
        plugin.getDataManager().saveChest(chest);
        plugin.getGUIManager().openAdminChest(player, chest);
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
    }
    
    private void handleConfirm(Player player, int slot) {
        // The action is read before it is cleared below, so the local copy still drives the switch
        // after a confirm.
        String action = plugin.getGUIManager().getAction(player.getUniqueId());
        UUID chestId = plugin.getGUIManager().getChest(player.getUniqueId());
        // Slot 11 confirms and slot 15 cancels; either one clears the recorded action, and any
        // other slot leaves the dialog unchanged.
        if (slot == 11 || slot == 15) plugin.getGUIManager().clearPendingAction(player.getUniqueId());
        
        if (slot == 11 && action != null) {
            // The case labels are the titles this listener passes to openConfirm, so a changed
            // title must be changed in both places.
            switch (action) {
                case "Remove Chest":
                case "Delete Chest":
                    if (chestId != null) {
                        JaldaTix chest = plugin.getChestManager().getChestById(chestId);
                        if (chest != null) {
                            // The remaining items are collected before the chest is removed and go
                            // to the player who confirmed, with any overflow dropped at their
                            // feet.
                            List<ItemStack> items = plugin.getChestManager().getRemainingItems(chest);
                            for (ItemStack i : items) {
                                HashMap<Integer, ItemStack> overflow = player.getInventory().addItem(i);
                                overflow.values().forEach(dropped -> player.getWorld().dropItemNaturally(player.getLocation(), dropped));
                            }
                            plugin.getChestManager().removeChest(chest);
                            player.sendMessage(plugin.getConfigManager().getMessage("admin-chest-deleted"));
                        }
                    }
                    player.closeInventory();
                    break;
                case "Clear Storage":
                    if (chestId != null) {
                        JaldaTix chest = plugin.getChestManager().getChestById(chestId);
                        // The storage is emptied in memory, and the admin view is reopened to show
                        // it.
                        if (chest != null) { chest.getVirtualInventory().clear(); player.sendMessage("§aStorage cleared!"); plugin.getGUIManager().openAdminChest(player, chest); }
                    }
                    break;
                case "Reset Statistics":
                    if (chestId != null) {
                        JaldaTix chest = plugin.getChestManager().getChestById(chestId);
                        // The hologram is redrawn because it shows statistics that have just been
                        // reset.
                        if (chest != null) { chest.resetStatistics(); plugin.getDataManager().saveChest(chest); plugin.getHologramManager().updateHologram(chest); player.sendMessage("§aAll statistics reset!"); plugin.getGUIManager().openAdminChest(player, chest); }
                    }
                    break;
                case "Clear All Coop":
                    if (chestId != null) {
                        JaldaTix chest = plugin.getChestManager().getChestById(chestId);
                        if (chest != null) { chest.getCoopMembers().clear(); plugin.getDataManager().saveChest(chest); player.sendMessage("§aAll co-op members removed."); plugin.getGUIManager().openAdminChest(player, chest); }
                    }
                    break;
                case "Hide Holograms":
                    // The flag is cleared and saved on every chest before the holograms are
                    // removed, so they stay hidden after a restart or a rebuild.
                    for (JaldaTix c : plugin.getChestManager().getAllChests()) { c.setHologramVisible(false); plugin.getDataManager().saveChest(c); }
                    plugin.getHologramManager().removeAllHolograms();
                    player.sendMessage("§aAll holograms hidden!");
                    player.closeInventory();
                    break;
                case "Pause All":
                    int count = 0;
                    // Only chests that were not already paused are changed and counted, so the
                    // number shows how many were actually affected.
                    for (JaldaTix c : plugin.getChestManager().getAllChests()) { if (!c.isPaused()) { c.setPaused(true); plugin.getDataManager().saveChest(c); count++; } }
                    player.sendMessage("§c§lPaused §f" + count + " §cchests server-wide.");
                    player.closeInventory();
                    break;
                case "DELETE ALL":
                    // removeAllChests returns how many it deleted, and that number is reported.
                    int deleted = plugin.getChestManager().removeAllChests();
                    player.sendMessage("§c§l⚠ Deleted " + deleted + " chests!");
                    player.closeInventory();
                    break;
            }
        } else if (slot == 15) {
            if (chestId != null) {
                JaldaTix chest = plugin.getChestManager().getChestById(chestId);
                // Cancelling takes a player with the admin permission back to the chest's admin
                // view; anyone else, or a chest that is gone, just closes the menu.
                if (chest != null && player.hasPermission("jaldatix.admin")) {
                    plugin.getGUIManager().openAdminChest(player, chest);
                    return;
                }
            }
            player.closeInventory();
        }
    }
    
    /**
     * Drops a player's menu state once they have really left the menus, while keeping it when the
     * close only leads to another menu or to a chat prompt.
     */
    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        
        // The check waits one tick, because when a button opens another menu the close event fires
        // first and the new view only exists after that.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            String title = player.getOpenInventory().getTitle();
            // A "Crafting" or empty title means only the player's own inventory view is open, so
            // no plugin menu replaced the one that closed.
            if ((title.equals("Crafting") || title.isEmpty()) &&
                (plugin.getGUIManager().getAction(player.getUniqueId()) == null
                    || plugin.getGUIManager().getGUI(player.getUniqueId()) == GUIManager.GUIType.CONFIRM) &&
                !plugin.getGUIManager().hasPendingNickname(player.getUniqueId())) {
                // State is kept while an action is recorded, unless the last menu was the confirm
                // dialog, and also while a nickname is pending, so chat input can still find the
                // chest.
                plugin.getGUIManager().clear(player.getUniqueId());
            }
        }, 1L);
    }
}
