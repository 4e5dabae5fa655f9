/*
 * Builds the plugin's inventory menus and remembers, for each player UUID, which menu is open and
 * what it acts on. The menus are the per-chest menu, the co-op member list and permission editor,
 * the paged admin list, the tabbed per-chest admin screen and a yes/no confirmation screen. Each
 * menu method creates a fresh inventory, fills every slot with a blank pane and places buttons at
 * fixed slot numbers. It then writes the player's state into the maps and only after that opens
 * the inventory. Callers read the state back through the getters to learn which menu, chest,
 * member, page or action a click refers to. State lasts until the next open call overwrites it or
 * clear removes it, and openStorage calls clear.
 */
package com.jaldatix.managers;

import com.jaldatix.JaldaTixPlugin;
import com.jaldatix.data.ChestType;
import com.jaldatix.data.CoopMember;
import com.jaldatix.data.JaldaTix;
import com.jaldatix.utils.ItemBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * No inventory objects are kept; a screen is known afterwards only through the per-player entries
 * below, so two players viewing the same chest each have their own separate state.
 */
public class GUIManager {

    /**
     * Source of the boost, price, data and chest managers that supply every figure shown in the
     * menus.
     */
    private final JaldaTixPlugin plugin;

    /**
     * Menu type per player, written by each menu method; within this class it is removed only by
     * clear, never when an inventory is replaced by a non-menu one other than the storage.
     */
    private final Map<UUID, GUIType>  openGUIs;
    /**
     * The chest the open screen acts on, stored as the chest id rather than the JaldaTix object.
     */
    private final Map<UUID, UUID>     selectedChest;
    /**
     * Member whose permissions are being edited; only openCoopPerms writes it, and it stays until
     * clear, so it can outlive the permissions screen.
     */
    private final Map<UUID, UUID>     selectedMember;
    /**
     * Label of the action awaiting confirmation; openConfirm stores the same text it puts in the
     * screen title, and setPendingAction can replace it.
     */
    private final Map<UUID, String>   pendingAction;
    /**
     * Zero-based admin list page as clamped by openAdminMain, not the page that was requested.
     */
    private final Map<UUID, Integer>  currentPage;
    /**
     * Chest id waiting for a nickname typed in chat. Reading it through removePendingNickname
     * consumes it.
     */
    private final Map<UUID, UUID>     pendingNickname;

    /**
     * Tab of the per-chest admin screen; it is not reset when a different chest is opened, so the
     * last chosen tab carries over until clear.
     */
    private final Map<UUID, AdminPage> adminPages;
    /**
     * Query text for the admin search, used only when the SEARCH tab is drawn.
     */
    private final Map<UUID, String> adminSearchQuery;

    /**
     * Each value is recorded by exactly one menu method; openStorage records none because the
     * storage is not a menu.
     */
    public enum GUIType {
        CHEST_MENU, COOP_MENU, COOP_PERMS, ADMIN_MAIN, ADMIN_CHEST, CONFIRM
    }

    /**
     * The five tabs of the per-chest admin screen, drawn in this order as the dye buttons in slots
     * 2 to 6.
     */
    public enum AdminPage {
        CORE, ECONOMY, COOP_STATS, ADVANCED, SEARCH
    }

    /**
     * All maps start empty, so a player has no state until a menu method or setter writes an entry
     * for them.
     */
    public GUIManager(JaldaTixPlugin plugin) {
        this.plugin          = plugin;
        this.openGUIs        = new HashMap<>();
        this.selectedChest   = new HashMap<>();
        this.selectedMember  = new HashMap<>();
        this.pendingAction   = new HashMap<>();
        this.currentPage     = new HashMap<>();
        this.pendingNickname = new HashMap<>();
        this.adminPages      = new HashMap<>();
        this.adminSearchQuery= new HashMap<>();
    }

    // ════════════════════════════════════════════════════
    // OPEN GUIs
    // ════════════════════════════════════════════════════

    public void openChestMenu(Player player, JaldaTix chest) {
        // A 54-slot inventory with no holder; only its title and the state recorded at the end of
        // this method tell it apart from other inventories.
        Inventory gui = Bukkit.createInventory(null, 54, "§8JaldaTix Menu");
        // Panes go in first so that every slot not given a button below remains a blank filler.
        fill(gui, Material.GRAY_STAINED_GLASS_PANE);

        // Decides both which share slot 20 shows and whether the owner-only buttons in slots 29,
        // 31 and 33 are placed.
        boolean isOwner = chest.getOwnerUUID().equals(player.getUniqueId());
        // The boost flag is read once while building; like every item here, it is a snapshot and
        // does not change while the menu stays open.
        boolean boost   = plugin.getBoostManager().isBoostActive();
        String color    = chest.getType() == ChestType.PREMIUM ? "§d" : "§a";
        
        // The multiplier comes from the price manager for this particular chest, so it can differ
        // from what the chest type alone would suggest.
        double mult = plugin.getPriceManager().getMultiplier(chest);
        // Whole multipliers are shown without decimals ("2x"), others as they are ("1.5x").
        String multStr = (mult == (int) mult ? String.valueOf((int) mult) : String.valueOf(mult)) + "x";

        // An empty nickname falls back to the type name, e.g. "PREMIUM JaldaTix".
        String displayName = chest.getNickname().isEmpty() 
            ? color + "§l" + chest.getType().name() + " JaldaTix" 
            : color + "§l" + chest.getNickname();

        // The boost line tests exemption first, so an exempt chest shows Exempt even while a
        // global boost is running.
        gui.setItem(4, new ItemBuilder(Material.CHEST)
            .name(displayName)
            .lore(
                "",
                "§7Owner: §f" + chest.getOwnerName(),
                "§7Total Earnings: §a$" + f(chest.getTotalEarnings()),
                "§7Session Earnings: §a$" + f(chest.getSessionEarnings()),
                "",
                "§7Pricing: §eEconomyShopGUI × " + multStr,
                chest.isBoostExempt() ? "§8Boost: §7Exempt" : (boost ? "§6§l✦ BOOST ACTIVE! ✦" : "§7Boost: §cInactive"),
                chest.isPaused() ? "§c⏸ Selling Paused" : "§aSelling Active",
                "",
                "§7Location: §f" + chest.getLocationString()
            ).build());

        // The owner sees the owner percentage and anyone else their co-op percentage looked up by
        // their own UUID; the limit of 3 in the count is fixed text.
        gui.setItem(20, new ItemBuilder(Material.PLAYER_HEAD)
            .name("§bCo-op Members")
            .lore(
                "§7Members: §f" + chest.getCoopMembers().size() + "/3",
                "§7Your Share: §a" + f(isOwner ? chest.getOwnerPercentage() : chest.getCoopPercentage(player.getUniqueId())) + "%",
                "",
                "§eClick to manage"
            ).build());

        // Storage and Force Sell are placed for every viewer; only the settings, transfer and
        // remove row below depends on ownership.
        gui.setItem(22, new ItemBuilder(Material.BARREL)
            .name("§eView Storage")
            .lore(
                "§7Open the 54-slot chest storage.",
                "§7Items not in EconomyShopGUI",
                "§7will remain here.",
                "",
                "§eClick to open"
            ).build());

        gui.setItem(24, new ItemBuilder(Material.GOLD_INGOT)
            .name("§aForce Sell Now")
            .lore(
                "§7Sell all items that are in",
                "§7EconomyShopGUI immediately.",
                "",
                "§eClick to sell"
            ).build());

        // For a co-op viewer these three slots are skipped and keep the filler pane, so the
        // owner's controls are not even visible.
        if (isOwner) {
            gui.setItem(29, new ItemBuilder(Material.COMPARATOR)
                .name("§eSettings")
                .lore(
                    "§7Active: " + (chest.isActive() ? "§aYes" : "§cNo"),
                    "§7Hologram: " + (chest.isHologramVisible() ? "§aVisible" : "§cHidden"),
                    "§7Paused: " + (chest.isPaused() ? "§cYes" : "§aNo"),
                    "§7Notifications: " + (chest.isOwnerNotifications() ? "§aOn" : "§cOff"),
                    "",
                    "§eLeft: §7Toggle Active",
                    "§eRight: §7Toggle Hologram",
                    "§eShift+Left: §7Toggle Pause",
                    "§eShift+Right: §7Toggle Notifications"
                ).build());

            gui.setItem(31, new ItemBuilder(Material.NAME_TAG)
                .name("§cTransfer Ownership")
                .lore("", "§c⚠ Cannot be undone!", "", "§eClick to transfer")
                .build());
                
            gui.setItem(33, new ItemBuilder(Material.BARRIER)
                .name("§c§lRemove Chest")
                .lore("", "§c⚠ Cannot be undone!", "", "§eClick to remove")
                .build());
        }
        // Slot 49, the middle of the bottom row, is also where the other 54-slot menus put their
        // Back button.
        gui.setItem(49, new ItemBuilder(Material.ARROW).name("§cClose").build());

        // State is written before the inventory opens so it is already in place for the first
        // click on this screen.
        openGUIs.put(player.getUniqueId(), GUIType.CHEST_MENU);
        selectedChest.put(player.getUniqueId(), chest.getChestId());
        player.openInventory(gui);
    }

    public void openCoopMenu(Player player, JaldaTix chest) {
        Inventory gui = Bukkit.createInventory(null, 54, "§8Co-op Members");
        fill(gui, Material.GRAY_STAINED_GLASS_PANE);

        // Owner and co-op membership are tested separately: the owner gets click hints, the equal
        // split and the add button, while a co-op member gets the Your Stats item.
        boolean isOwner   = chest.getOwnerUUID().equals(player.getUniqueId());
        boolean isCoopMember = chest.isCoopMember(player.getUniqueId());

        gui.setItem(4, new ItemBuilder(Material.BEACON)
            .name("§b§lCo-op Overview")
            .lore(
                "",
                "§7Members: §f" + chest.getCoopMembers().size() + "/3",
                "§7Total Co-op Share: §a" + f(chest.getTotalCoopPercentage()) + "%",
                "§7Owner's Share: §a" + f(chest.getOwnerPercentage()) + "%",
                "",
                "§7Total Earnings: §a$" + f(chest.getTotalEarnings()),
                "§7Session Earnings: §a$" + f(chest.getSessionEarnings()),
                "",
                "§7Transactions: §f" + chest.getTotalTransactions(),
                "§7Last Sale: §f" + timeSince(chest.getLastSellTime())
            ).build());

        // The head uses an offline-player lookup so it works whether or not the owner is online,
        // while the status line uses getPlayer, which returns null for players not online.
        gui.setItem(10, new ItemBuilder(Material.PLAYER_HEAD)
            .skullOwner(Bukkit.getOfflinePlayer(chest.getOwnerUUID()))
            .name("§6§lOwner: " + chest.getOwnerName())
            .lore(
                "",
                Bukkit.getPlayer(chest.getOwnerUUID()) != null ? "§a● Online" : "§7○ Offline",
                "§7Share: §a" + f(chest.getOwnerPercentage()) + "%",
                "§7Est. Earned: §a$" + f(chest.getTotalEarnings() * chest.getOwnerPercentage() / 100.0),
                "",
                "§8Owner always keeps remaining %"
            ).build());

        // Three fixed display slots for member heads; the loop breaks at three even if the map
        // holds more entries.
        int[] memberSlots = {19, 21, 23};
        int i = 0;
        for (Map.Entry<UUID, CoopMember> entry : chest.getCoopMembers().entrySet()) {
            if (i >= 3) break;
            CoopMember m    = entry.getValue();
            UUID memberUUID = entry.getKey();
            boolean online  = Bukkit.getPlayer(memberUUID) != null;

            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.add(online ? "§a● Online" : "§7○ Offline");
            lore.add("§7Share: §a" + f(m.getPercentage()) + "%");
            lore.add("§7Total Earned: §a$" + f(m.getTotalEarned()));
            lore.add("§7Est. Share: §a$" + f(chest.getTotalEarnings() * m.getPercentage() / 100.0));
            lore.add("");
            lore.add("§7Permissions:");
            lore.add("  §7Access (GUI): " + (m.hasAccessPermission() ? "§aYes" : "§cNo"));
            lore.add("  §7Break Chest: " + (m.hasBreakPermission() ? "§aYes" : "§cNo"));

            // Click hints are added only for the owner, so other viewers see the same figures
            // without the editing instructions.
            if (isOwner) {
                lore.add("");
                lore.add("§eLeft: §7-5% Share");
                lore.add("§eRight: §7+5% Share");
                lore.add("§eShift+Left: §7-10% Share");
                lore.add("§eShift+Right: §7+10% Share");
                lore.add("§eQ key: §7Edit permissions");
                lore.add("§cMiddle-click: §7Remove member");
            }

            gui.setItem(memberSlots[i], new ItemBuilder(Material.PLAYER_HEAD)
                .skullOwner(Bukkit.getOfflinePlayer(memberUUID))
                .name("§b" + m.getPlayerName())
                .lore(lore).build());
            i++;
        }

        // Continues from where the member loop stopped: with one member slot 19 holds that member
        // and slots 21 and 23 show Empty Slot, while with three members nothing is added.
        for (int j = i; j < 3; j++) {
            gui.setItem(memberSlots[j], new ItemBuilder(Material.LIGHT_GRAY_STAINED_GLASS_PANE)
                .name("§7Empty Slot")
                .lore("§8No member assigned").build());
        }

        // Unlike the head slots, this breakdown lists every member in the map with no cap of
        // three.
        List<String> earningsLore = new ArrayList<>();
        earningsLore.add("");
        earningsLore.add("§7Total: §a$" + f(chest.getTotalEarnings()));
        earningsLore.add("");
        earningsLore.add("§6Owner (§a" + f(chest.getOwnerPercentage()) + "%§6):");
        // Each estimate is total earnings times the share over 100, e.g. $1000 at 25% gives
        // $250.00; a member's Personal line is their own recorded total and need not match the
        // estimate.
        earningsLore.add("  §a$" + f(chest.getTotalEarnings() * chest.getOwnerPercentage() / 100.0));
        for (Map.Entry<UUID, CoopMember> entry : chest.getCoopMembers().entrySet()) {
            CoopMember m = entry.getValue();
            earningsLore.add("§b" + m.getPlayerName() + " (§a" + f(m.getPercentage()) + "%§b):");
            earningsLore.add("  §7Est: §a$" + f(chest.getTotalEarnings() * m.getPercentage() / 100.0));
            earningsLore.add("  §7Personal: §a$" + f(m.getTotalEarned()));
        }
        gui.setItem(30, new ItemBuilder(Material.GOLD_BLOCK)
            .name("§6Earnings Breakdown")
            .lore(earningsLore).build());

        // Shown only to an owner who already has at least one member, since with no members there
        // is nobody to split with.
        if (isOwner && chest.getCoopMembers().size() > 0) {
            int total = chest.getCoopMembers().size() + 1;
            // Rounds the equal share down to one decimal: 2 members make 3 people, 100/3 = 33.33,
            // times 10 = 333.3, floored to 333, giving 33.3%; 3 members give exactly 25.0%.
            double equalPct = Math.floor((100.0 / total) * 10) / 10.0;
            gui.setItem(32, new ItemBuilder(Material.COMPARATOR)
                .name("§e§lAuto-Equal Split")
                .lore(
                    "",
                    "§7Divides earnings equally",
                    "§7among owner + all members.",
                    "",
                    "§7With §f" + total + " §7people:",
                    "§7Each gets: §a~" + f(equalPct) + "%",
                    "",
                    "§eClick to apply"
                ).build());
        }

        if (isCoopMember) {
            // Looked up again by the viewer's UUID, and the null check skips the item when no
            // entry is found.
            CoopMember myData = chest.getCoopMembers().get(player.getUniqueId());
            if (myData != null) {
                gui.setItem(34, new ItemBuilder(Material.EMERALD)
                    .name("§a§lYour Stats")
                    .lore(
                        "",
                        "§7Your Share: §a" + f(myData.getPercentage()) + "%",
                        "§7Personally Earned: §a$" + f(myData.getTotalEarned()),
                        "§7Est. Total Share: §a$" + f(chest.getTotalEarnings() * myData.getPercentage() / 100.0),
                        "",
                        "§7Access (GUI): " + (myData.hasAccessPermission() ? "§aGranted" : "§cDenied"),
                        "§7Break Chest: " + (myData.hasBreakPermission() ? "§aGranted" : "§cDenied")
                    ).build());
            }
        }

        // Both notification buttons are placed for every viewer, owner or not, and their icon and
        // status text follow the chest's current flags.
        gui.setItem(37, new ItemBuilder(chest.isOwnerNotifications() ? Material.BELL : Material.GRAY_DYE)
            .name("§eSell Notifications")
            .lore(
                "",
                "§7Status: " + (chest.isOwnerNotifications() ? "§aEnabled" : "§cDisabled"),
                "§7Notifies you in chat on each sale.",
                "",
                "§eClick to toggle"
            ).build());

        gui.setItem(39, new ItemBuilder(chest.isCoopNotifications() ? Material.FIREWORK_ROCKET : Material.GRAY_STAINED_GLASS_PANE)
            .name("§eCo-op Sell Alerts")
            .lore(
                "",
                "§7Status: " + (chest.isCoopNotifications() ? "§aEnabled" : "§cDisabled"),
                "§7Notifies co-op members on each sale.",
                "",
                "§eClick to toggle"
            ).build());

        List<String> onlineLore = new ArrayList<>();
        onlineLore.add("");
        // Online means getPlayer found the player on this server; the owner line shows only a dot,
        // while member lines add the word.
        onlineLore.add("§7Owner: §f" + chest.getOwnerName() + " " + (Bukkit.getPlayer(chest.getOwnerUUID()) != null ? "§a●" : "§8●"));
        for (Map.Entry<UUID, CoopMember> entry : chest.getCoopMembers().entrySet()) {
            boolean on = Bukkit.getPlayer(entry.getKey()) != null;
            onlineLore.add("§7" + entry.getValue().getPlayerName() + " " + (on ? "§a● Online" : "§8● Offline"));
        }
        gui.setItem(41, new ItemBuilder(Material.COMPASS)
            .name("§bMember Status")
            .lore(onlineLore).build());

        gui.setItem(43, new ItemBuilder(Material.CLOCK)
            .name("§dChest Activity")
            .lore(
                "",
                "§7Last Sale: §f" + timeSince(chest.getLastSellTime()),
                "§7Transactions: §f" + chest.getTotalTransactions(),
                "§7Items Sold: §f" + chest.getTotalItemsSold(),
                "§7Items Collected: §f" + chest.getTotalItemsSucked(),
                "",
                "§7Session Earnings: §a$" + f(chest.getSessionEarnings())
            ).build());

        // Offered only to the owner while fewer than three members exist, the same cap as the
        // three head slots.
        if (isOwner && chest.getCoopMembers().size() < 3) {
            gui.setItem(46, new ItemBuilder(Material.EMERALD)
                .name("§a§lAdd Co-op Member")
                .lore(
                    "",
                    "§7Add a player to share profits.",
                    "§7Default share: §a10%",
                    "§7Slots used: §f" + chest.getCoopMembers().size() + "/3",
                    "",
                    "§eClick and type player name in chat"
                ).build());
        }

        gui.setItem(49, new ItemBuilder(Material.ARROW).name("§cBack").build());

        openGUIs.put(player.getUniqueId(), GUIType.COOP_MENU);
        selectedChest.put(player.getUniqueId(), chest.getChestId());
        player.openInventory(gui);
    }

    public void openCoopPerms(Player player, JaldaTix chest, UUID memberUUID) {
        // A 36-slot screen with the Back button at slot 31 in its last row.
        Inventory gui = Bukkit.createInventory(null, 36, "§8Edit Permissions");
        fill(gui, Material.GRAY_STAINED_GLASS_PANE);

        // The member is fetched before any state is stored, so if they are no longer in the chest
        // the screen closes and the player's recorded menu, chest and member stay as they were.
        CoopMember m = chest.getCoopMembers().get(memberUUID);
        if (m == null) { player.closeInventory(); return; }

        gui.setItem(4, new ItemBuilder(Material.PLAYER_HEAD)
            .skullOwner(Bukkit.getOfflinePlayer(memberUUID))
            .name("§b§l" + m.getPlayerName())
            .lore(
                "",
                "§7Share: §a" + f(m.getPercentage()) + "%",
                "§7Earned: §a$" + f(m.getTotalEarned()),
                "",
                "§7Editing permissions for this member."
            ).build());

        // Icon and status text both follow the member's current flag: lime dye when granted, gray
        // when not.
        gui.setItem(10, new ItemBuilder(m.hasAccessPermission() ? Material.LIME_DYE : Material.GRAY_DYE)
            .name("§e§lAccess Permission")
            .lore(
                "§7Status: " + (m.hasAccessPermission() ? "§aENABLED" : "§cDISABLED"),
                "",
                "§7Allows this member to:",
                "§8• §fOpen the chest GUI (Shift+Click)",
                "§8• §fView inventory",
                "§8• §fTake/add items",
                "",
                "§eClick to toggle"
            ).build());

        gui.setItem(12, new ItemBuilder(m.hasBreakPermission() ? Material.LIME_DYE : Material.GRAY_DYE)
            .name("§e§lBreak Permission")
            .lore(
                "§7Status: " + (m.hasBreakPermission() ? "§aENABLED" : "§cDISABLED"),
                "",
                "§7Allows this member to:",
                "§8• §fBreak & collect the chest",
                "§8• §f(1-click left-click break)",
                "",
                "§c⚠ Grant with caution!",
                "",
                "§eClick to toggle"
            ).build());

        gui.setItem(14, new ItemBuilder(Material.BOOK)
            .name("§aPermission Summary")
            .lore(
                "",
                "§7Member: §b" + m.getPlayerName(),
                "",
                "§7Access (GUI): " + (m.hasAccessPermission() ? "§a✔" : "§c✘"),
                "§7Break Chest: " + (m.hasBreakPermission() ? "§a✔" : "§c✘"),
                "",
                "§8Grant only to trusted members"
            ).build());

        gui.setItem(20, new ItemBuilder(Material.LIME_WOOL)
            .name("§a§lGrant All Permissions")
            .lore("", "§7Enables all permissions.", "§c⚠ Includes break!", "", "§eClick to grant all")
            .build());

        gui.setItem(22, new ItemBuilder(Material.RED_WOOL)
            .name("§c§lRevoke All Permissions")
            .lore("", "§7Disables all permissions.", "", "§eClick to revoke all")
            .build());

        gui.setItem(31, new ItemBuilder(Material.ARROW).name("§cBack").build());

        // Both the chest and the member are recorded, so a click on this screen can be traced to
        // one member of one chest.
        openGUIs.put(player.getUniqueId(), GUIType.COOP_PERMS);
        selectedChest.put(player.getUniqueId(), chest.getChestId());
        selectedMember.put(player.getUniqueId(), memberUUID);
        player.openInventory(gui);
    }

    /**
     * page is zero-based and is clamped further down before it picks chests and before it is
     * stored.
     */
    public void openAdminMain(Player player, int page) {
        Inventory gui = Bukkit.createInventory(null, 54, "§c§lAdmin Panel §7(Page " + (page + 1) + ")");
        fill(gui, Material.BLACK_STAINED_GLASS_PANE);

        // Global stats come back as a map of untyped values looked up by string keys.
        Map<String, Object> stats = plugin.getDataManager().getGlobalStats();
        boolean boost = plugin.getBoostManager().isBoostActive();

        // The total-earnings entry is cast to double, so it must hold a Double; a missing entry or
        // another number type would throw while building this item.
        gui.setItem(4, new ItemBuilder(Material.COMMAND_BLOCK)
            .name("§c§lJaldaTix Admin Panel")
            .lore(
                "", "§7Total Chests: §f" + stats.get("total-chests"),
                "§7Total Owners: §f" + stats.get("total-owners"),
                "§7Total Earnings: §a$" + f((double) stats.get("total-earnings")), "",
                "§7Boost: " + (boost ? "§a§lACTIVE §7(" + plugin.getBoostManager().getRemainingFormatted() + ")" : "§cInactive"),
                "",
                "§7NORMAL: 1x (2x boost) | PREMIUM: 2x (4x boost)"
            ).build());

        // Copied into a list so chests can be taken by index; the order is whatever getAllChests
        // yields.
        List<JaldaTix> all = new ArrayList<>(plugin.getChestManager().getAllChests());
        // 36 chests fill rows two to five of the grid, and at least one page exists even with no
        // chests; with 80 chests, ceil(80/36) = 3 pages.
        int perPage = 36, totalPages = Math.max(1, (int) Math.ceil((double) all.size() / perPage));
        // Clamps into 0..totalPages-1, so asking for page 5 with 3 pages shows page index 2 and a
        // negative page shows index 0.
        page = Math.max(0, Math.min(page, totalPages - 1));
        // First chest index and first grid slot; page index 2 of 80 chests starts at chest 72 and
        // fills slots 9 to 16.
        int start = page * perPage, slot = 9;

        // Stops at the last chest of the page or the end of the list, and the slot < 45 test keeps
        // the grid off the bottom control row.
        for (int i = start; i < Math.min(start + perPage, all.size()) && slot < 45; i++) {
            JaldaTix c = all.get(i);
            String col  = c.getType() == ChestType.PREMIUM ? "§d" : "§a";
            // Without a nickname the entry shows only the type name, coloured by type.
            String name = c.getNickname().isEmpty() ? col + c.getType().name() : col + c.getNickname();
            // An inactive chest always shows Inactive; paused and running are told apart only for
            // active chests.
            gui.setItem(slot++, new ItemBuilder(Material.CHEST)
                .name(name + " §7- §f" + c.getOwnerName())
                .lore(
                    "",
                    "§7Location: §f" + c.getLocationString(),
                    "§7Earnings: §a$" + f(c.getTotalEarnings()),
                    "§7Status: " + (c.isActive() ? (c.isPaused() ? "§eAuto-Paused" : "§aActive") : "§cInactive"),
                    "§7Co-op: §f" + c.getCoopMembers().size() + "/3 members",
                    "",
                    "§eClick to manage"
                ).build());
        }

        // Previous and Next arrows appear only when such a page exists, so a single page shows
        // neither.
        if (page > 0) gui.setItem(45, new ItemBuilder(Material.ARROW).name("§e« Previous Page").build());
        gui.setItem(49, new ItemBuilder(Material.PAPER)
            .name("§ePage " + (page + 1) + "/" + totalPages)
            .lore("§7" + all.size() + " total chests")
            .build());
        if (page < totalPages - 1) gui.setItem(53, new ItemBuilder(Material.ARROW).name("§eNext Page »").build());

        gui.setItem(46, new ItemBuilder(Material.BLAZE_POWDER)
            .name("§6§lGlobal Boost")
            .lore(
                "§7Status: " + (boost ? "§aActive §7(" + plugin.getBoostManager().getRemainingFormatted() + ")" : "§cInactive"),
                "",
                "§eLeft: §710 min | §eRight: §730 min",
                "§eShift+Left: §760 min | §cShift+Right: §7Stop"
            ).build());

        gui.setItem(47, new ItemBuilder(Material.RED_WOOL)
            .name("§c§lPause All Chests")
            .lore("", "§7Pauses auto-selling on every chest.", "§c⚠ Requires confirmation")
            .build());

        gui.setItem(48, new ItemBuilder(Material.GREEN_WOOL)
            .name("§a§lResume All Chests")
            .lore("", "§7Resumes auto-selling on every chest.", "", "§eClick to resume all")
            .build());

        gui.setItem(50, new ItemBuilder(Material.GLASS)
            .name("§e§lHide All Holograms")
            .lore("§7Hide all holograms server-wide.", "§c⚠ Requires confirmation")
            .build());

        gui.setItem(51, new ItemBuilder(Material.REPEATER)
            .name("§b§lReload Config")
            .lore("", "§7Reloads config and price settings.", "", "§eClick to reload")
            .build());

        gui.setItem(52, new ItemBuilder(Material.TNT)
            .name("§c§lDELETE ALL CHESTS")
            .lore("§7Remove every JaldaTix server-wide.", "", "§c§l⚠ DANGER! Cannot be undone!", "§c⚠ Requires confirmation")
            .build());

        // Drops the selected chest so none from an earlier chest screen is recorded while the list
        // is open, and stores the clamped page, not the requested one.
        openGUIs.put(player.getUniqueId(), GUIType.ADMIN_MAIN);
        selectedChest.remove(player.getUniqueId());
        currentPage.put(player.getUniqueId(), page);
        player.openInventory(gui);
    }

    public void openAdminChest(Player player, JaldaTix chest) {
        Inventory gui = Bukkit.createInventory(null, 54, "§c§lAdmin: " + chest.getDisplayName());
        fill(gui, Material.BLACK_STAINED_GLASS_PANE);
        String col = chest.getType() == ChestType.PREMIUM ? "§d" : "§a";

        double mult = plugin.getPriceManager().getMultiplier(chest);

        // The ID line shows the first 8 characters of the chest UUID's string form, and the
        // multiplier is printed unformatted, unlike the chest menu.
        gui.setItem(0, new ItemBuilder(Material.CHEST)
            .name(col + "§l" + chest.getDisplayName())
            .lore(
                "",
                "§7ID: §f" + chest.getChestId().toString().substring(0, 8),
                "§7Owner: §f" + chest.getOwnerName(),
                "§7Location: §f" + chest.getLocationString(),
                "§7Nickname: §f" + (chest.getNickname().isEmpty() ? "§8None" : chest.getNickname()),
                "",
                "§7Earnings: §a$" + f(chest.getTotalEarnings()),
                "§7Multiplier: §e" + mult + "x",
                "§7Co-op: §f" + chest.getCoopMembers().size() + "/3 members"
            ).build());

        // Admin Page Selection
        AdminPage page = getAdminPage(player.getUniqueId());
        // The tab saved for this player, CORE by default, is marked by lime dye and the others by
        // gray; only that tab's block below is drawn, so the other slots remain filler.
        gui.setItem(2, new ItemBuilder(page == AdminPage.CORE ? Material.LIME_DYE : Material.GRAY_DYE).name("§a[ Page 1 ] §fCore & Status").build());
        gui.setItem(3, new ItemBuilder(page == AdminPage.ECONOMY ? Material.LIME_DYE : Material.GRAY_DYE).name("§a[ Page 2 ] §fEconomy").build());
        gui.setItem(4, new ItemBuilder(page == AdminPage.COOP_STATS ? Material.LIME_DYE : Material.GRAY_DYE).name("§a[ Page 3 ] §fStats & Co-op").build());
        gui.setItem(5, new ItemBuilder(page == AdminPage.ADVANCED ? Material.LIME_DYE : Material.GRAY_DYE).name("§a[ Page 4 ] §fAdvanced").build());
        gui.setItem(6, new ItemBuilder(page == AdminPage.SEARCH ? Material.LIME_DYE : Material.GRAY_DYE).name("§a[ Search ] §fFind Settings").build());
        gui.setItem(8, new ItemBuilder(Material.COMPASS).name("§b§lSearch").lore("§7Click to search settings").build());

        if (page == AdminPage.CORE) {
            // buildToggle is used where the chest keeps an admin lock under the given key, while
            // buildSimpleToggle covers settings without one and shows no lock line.
            gui.setItem(18, buildToggle("Active", chest.isActive(), chest.isAdminLocked("ACTIVE")));
            gui.setItem(19, buildSimpleToggle("Chest Access Lock", chest.isLocked()));
            gui.setItem(20, buildToggle("Paused", chest.isPaused(), chest.isAdminLocked("PAUSED")));
            gui.setItem(21, buildToggle("Hologram", chest.isHologramVisible(), chest.isAdminLocked("HOLOGRAM")));
            gui.setItem(22, new ItemBuilder(Material.COMPARATOR).name("§eChange Chest Type").lore("§7Current: " + col + chest.getType().name(), "", "§eLeft: §7NORMAL  §eRight: §7PREMIUM").build());
            gui.setItem(23, new ItemBuilder(Material.PLAYER_HEAD).name("§eTransfer Ownership").lore("§7Owner: §f" + chest.getOwnerName(), "", "§eClick and type new owner in chat").build());
            gui.setItem(24, new ItemBuilder(Material.ENDER_PEARL).name("§eTeleport to Chest").lore("§7" + chest.getLocationString(), "", "§eClick to teleport").build());
            gui.setItem(25, new ItemBuilder(Material.LIGHTNING_ROD).name("§eSummon Owner to Chest").lore("§7Owner: §f" + chest.getOwnerName(), "§7(Owner must be online)", "", "§eClick to summon").build());
            gui.setItem(28, new ItemBuilder(Material.BARREL).name("§bView Storage").lore("§7Open the chest's 54-slot inventory.", "", "§eClick to view").build());
            gui.setItem(29, new ItemBuilder(Material.LAVA_BUCKET).name("§cClear Storage").lore("§7Delete all items in storage.", "§c⚠ Items will be lost!", "§c⚠ Requires confirmation").build());
            gui.setItem(30, new ItemBuilder(Material.GOLD_BLOCK).name("§b§lForce Sell Now").lore("§7Sell all EconomyShopGUI items now.", "", "§eClick to force sell").build());
            gui.setItem(31, new ItemBuilder(Material.NAME_TAG).name("§eSet Chest Nickname").lore("§7Current: §f" + (chest.getNickname().isEmpty() ? "§8None" : chest.getNickname()), "", "§eLeft: §7Set new nickname", "§cRight: §7Clear nickname").build());
            
            // Offers the opposite of the current type: a NORMAL chest shows the upgrade, a PREMIUM
            // one the downgrade.
            gui.setItem(32, new ItemBuilder(chest.getType() == ChestType.NORMAL ? Material.DIAMOND : Material.COAL)
                .name(chest.getType() == ChestType.NORMAL ? "§d§lUpgrade to PREMIUM" : "§7§lDowngrade to NORMAL")
                .lore("", chest.getType() == ChestType.NORMAL ? "§7Changes to PREMIUM (2x sell price)" : "§7Changes to NORMAL (1x sell price)", "", "§eClick to change")
                .build());
                
            gui.setItem(33, new ItemBuilder(Material.CHEST).name("§eGive Replacement Item").lore("§7Gives the owner another", "§7JaldaTix item of this type.", "§7Type: " + col + chest.getType().name(), "", "§eClick to give").build());
                
            gui.setItem(35, new ItemBuilder(Material.BARRIER).name("§c§lDelete Chest").lore("", "§c⚠ Requires confirmation").build());
        } 
        else if (page == AdminPage.ECONOMY) {
            gui.setItem(18, new ItemBuilder(Material.GOLD_NUGGET).name("§eReset Total Earnings").lore("§7Set total earnings to $0.", "", "§eClick to reset").build());
            gui.setItem(19, buildToggle("Boost Exempt", chest.isBoostExempt(), chest.isAdminLocked("BOOST_EXEMPT")));
            gui.setItem(20, new ItemBuilder(Material.EMERALD).name("§eTax Rate").lore("§7Current: §f" + f(chest.getTaxRate()) + "%", "§eLeft: §7-5%  §eRight: §7+5%", "§eShift+Left: §7-1%  §eShift+Right: §7+1%").build());
            // A custom multiplier of 0 or less counts as unset and shows Default; the temporary
            // multiplier, earnings cap and per-cycle limit follow the same 0-or-less-means-none
            // rule.
            gui.setItem(21, new ItemBuilder(Material.NETHER_STAR).name("§eCustom Multiplier").lore("§7Current: §e" + (chest.getCustomMultiplier() > 0 ? chest.getCustomMultiplier() + "x" : "§8Default"), "§eLeft: §7-0.5x  §eRight: §7+0.5x", "§eShift: §7±0.1x  §cMiddle: §7Reset").build());
            gui.setItem(22, new ItemBuilder(Material.BEACON).name("§eTemp Multiplier").lore("§7Current: §e" + (chest.getTemporaryMultiplier() > 0 ? chest.getTemporaryMultiplier() + "x" : "§8None"), "§7Active until expiry.", "", "§eClick to set via chat").build());
            gui.setItem(23, new ItemBuilder(Material.BARRIER).name("§eEarnings Cap").lore("§7Current: " + (chest.getEarningsCap() > 0 ? "§a$" + f(chest.getEarningsCap()) : "§8Unlimited"), "§eLeft: §7-$1k  §eRight: §7+$1k", "§eShift: §7±$10k  §cMiddle: §7Remove").build());
            gui.setItem(24, new ItemBuilder(Material.CLOCK).name("§eSell Interval").lore("§7Current: §f" + chest.getSellInterval() + " seconds", "§eLeft: §7-10s  §eRight: §7+10s", "§eShift+Left: §7-60s  §eShift+Right: §7+60s").build());
            gui.setItem(25, new ItemBuilder(Material.HOPPER).name("§eMax Items per Cycle").lore("§7Current: " + (chest.getMaxSellPerCycle() > 0 ? "§f" + chest.getMaxSellPerCycle() : "§8Unlimited"), "§eLeft: §7-64  §eRight: §7+64  §cMiddle: §7Remove").build());
            
            gui.setItem(28, new ItemBuilder(Material.SUGAR).name("§eReset Session Earnings").lore("§7Resets session counter to $0.", "", "§eClick to reset").build());
            gui.setItem(29, new ItemBuilder(Material.EXPERIENCE_BOTTLE).name("§eAuto Upgrade At").lore("§7Current: $" + f(chest.getAutoUpgradeThreshold()), "§7If reached, chest becomes PREMIUM.", "", "§eClick to set via chat").build());
            gui.setItem(30, new ItemBuilder(Material.GOLD_INGOT).name("§eMin Balance To Sell").lore("§7Current: $" + f(chest.getMinBalanceToSell()), "§7Won't sell until this amount is reached.", "", "§eClick to set via chat").build());
            gui.setItem(31, new ItemBuilder(Material.DIAMOND).name("§eBroadcast Huge Sales").lore("§7Current: $" + f(chest.getBroadcastHugeSales()), "§7Broadcasts to server if sale > this.", "", "§eClick to set via chat").build());
        } 
        else if (page == AdminPage.COOP_STATS) {
            gui.setItem(18, new ItemBuilder(Material.SKELETON_SKULL).name("§eManage Co-op").lore("§7Members: §f" + chest.getCoopMembers().size() + "/3", "", "§eClick to open").build());
            gui.setItem(19, buildToggle("Public View", chest.isPublicView(), chest.isAdminLocked("PUBLIC_VIEW")));
            gui.setItem(20, buildToggle("Owner Notifications", chest.isOwnerNotifications(), chest.isAdminLocked("OWNER_NOTIFY")));
            gui.setItem(21, buildToggle("Co-op Notifications", chest.isCoopNotifications(), chest.isAdminLocked("COOP_NOTIFY")));
            gui.setItem(22, new ItemBuilder(Material.PAPER).name("§eReset All Statistics").lore("§7Resets earnings, items sold,", "§7transactions to 0.", "§c⚠ Requires confirmation").build());
            
            gui.setItem(23, new ItemBuilder(Material.PRISMARINE_SHARD).name("§eReset Co-op Earnings").lore("§7Resets each member's personal", "§7earnings counter to 0.", "", "§eClick to reset").build());
            
            gui.setItem(24, new ItemBuilder(Material.BOOK).name("§aDetailed Statistics")
                .lore(
                    "", 
                    "§7Total Earnings: §a$" + f(chest.getTotalEarnings()), 
                    "§7Session Earnings: §a$" + f(chest.getSessionEarnings()), 
                    "§7Items Sold: §f" + chest.getTotalItemsSold(), 
                    "§7Items Collected: §f" + chest.getTotalItemsSucked(), 
                    "§7Transactions: §f" + chest.getTotalTransactions(),
                    "§7Last Sale: §f" + timeSince(chest.getLastSellTime())
                ).build());
                
            gui.setItem(25, new ItemBuilder(Material.EMERALD).name("§eForce Add Co-op Member").lore("§7Add any player bypassing limits.", "", "§eClick and type name in chat").build());
            gui.setItem(28, new ItemBuilder(Material.BONE).name("§cClear All Co-op Members").lore("§7Removes ALL co-op members.", "§c⚠ Requires confirmation").build());
            
            gui.setItem(29, new ItemBuilder(Material.WRITABLE_BOOK).name("§eTransaction History").lore("§7View total logs.", "", "§eClick to print in chat").build());
            // The limit override is printed as stored, without the 0-or-less translation used on
            // the economy tab.
            gui.setItem(30, new ItemBuilder(Material.ARMOR_STAND).name("§eCoop Limit Override").lore("§7Current Limit: " + chest.getCoopLimitOverride(), "§7Max members this chest can have.", "", "§eClick to set via chat").build());
        }
        else if (page == AdminPage.ADVANCED) {
            gui.setItem(18, buildToggle("Auto-Clear on Full", chest.isAutoClearOnFull(), chest.isAdminLocked("AUTO_CLEAR")));
            gui.setItem(19, new ItemBuilder(Material.STRUCTURE_VOID).name("§eItem Blacklist").lore("§7Hold an item and click to", "§7manage blacklist.", "", "§eClick to manage").build());
            gui.setItem(20, buildToggle("Offline Selling", chest.isOfflineSelling(), chest.isAdminLocked("OFFLINE_SELLING")));
            gui.setItem(21, buildToggle("Chunk Load Required", chest.isChunkLoadRequired(), chest.isAdminLocked("CHUNK_LOAD")));
            gui.setItem(22, buildSimpleToggle("Maintenance Mode", chest.isMaintenanceMode()));
            gui.setItem(23, buildToggle("Particle Effects", chest.isParticleEffects(), chest.isAdminLocked("PARTICLES")));
            gui.setItem(24, buildToggle("Sound Effects", chest.isSoundEffects(), chest.isAdminLocked("SOUNDS")));
            gui.setItem(25, buildToggle("EXP Drops", chest.isExpDrops(), chest.isAdminLocked("EXP_DROPS")));
            gui.setItem(26, buildSimpleToggle("Global Wipe Immunity", chest.isGlobalWipeImmunity()));
            
            // Empty admin notes and, two lines down, an empty required permission both show None.
            gui.setItem(27, new ItemBuilder(Material.OAK_SIGN).name("§eAdmin Notes").lore("§7" + (chest.getAdminNotes().isEmpty() ? "None" : chest.getAdminNotes()), "", "§eClick to edit via chat").build());
            gui.setItem(28, new ItemBuilder(Material.COMPARATOR).name("§eFilter Mode").lore("§7Current: " + chest.getFilterMode(), "", "§eClick to toggle").build());
            gui.setItem(29, new ItemBuilder(Material.CHEST_MINECART).name("§eTax Destination").lore("§7Current: " + chest.getTaxDestination(), "§7SERVER or OWNER", "", "§eClick to toggle").build());
            gui.setItem(30, new ItemBuilder(Material.END_CRYSTAL).name("§eHologram Refresh Rate").lore("§7Current: " + chest.getHologramRefreshRate() + " ticks", "", "§eClick to set via chat").build());
            gui.setItem(31, new ItemBuilder(Material.IRON_DOOR).name("§eRequired Permission").lore("§7Current: " + (chest.getRequiredPermission().isEmpty() ? "None" : chest.getRequiredPermission()), "", "§eClick to set via chat").build());
            gui.setItem(32, new ItemBuilder(Material.CHEST).name("§eStorage Multiplier").lore("§7Current: " + chest.getStorageMultiplier() + "x", "", "§eClick to set via chat").build());
            gui.setItem(33, new ItemBuilder(Material.OBSERVER).name("§eAnalytics Level").lore("§7Current: " + chest.getAnalyticsLevel(), "", "§eClick to set via chat").build());
        }
        else if (page == AdminPage.SEARCH) {
            // The SEARCH tab only echoes the stored query and offers Clear Search in slot 40; no
            // settings are listed on it.
            String q = getAdminSearchQuery(player.getUniqueId());
            gui.setItem(13, new ItemBuilder(Material.COMPASS).name("§aSearch Results For:").lore("§e" + q).build());
            gui.setItem(22, new ItemBuilder(Material.BOOK).name("§eSearch is active!").lore("§7Clear search to return to categories.", "§7(Full dynamic search coming soon)").build());
            gui.setItem(40, new ItemBuilder(Material.BARRIER).name("§cClear Search").build());
        }

        gui.setItem(49, new ItemBuilder(Material.ARROW).name("§cBack to Admin Panel").build());

        // currentPage is left unchanged, so the list page from the admin panel survives a visit to
        // a chest.
        openGUIs.put(player.getUniqueId(), GUIType.ADMIN_CHEST);
        selectedChest.put(player.getUniqueId(), chest.getChestId());
        player.openInventory(gui);
    }

    /**
     * The chest's 54-slot storage. It is no menu, so the player's menu state is dropped and its
     * clicks move items.
     */
    public void openStorage(Player player, JaldaTix chest) {
        // clear drops more than the menu type: any pending nickname, selected member, pending
        // action and admin tab are removed as well.
        clear(player.getUniqueId());
        player.openInventory(chest.getVirtualInventory());
    }

    /**
     * action is both the title text and the stored pending action, so the two always match, while
     * desc appears only in the lore.
     */
    public void openConfirm(Player player, String action, String desc) {
        Inventory gui = Bukkit.createInventory(null, 27, "§c§lConfirm: " + action);
        fill(gui, Material.RED_STAINED_GLASS_PANE);

        gui.setItem(4,  new ItemBuilder(Material.PAPER)
            .name("§c§l⚠ " + action + " ⚠")
            .lore("", "§7" + desc, "", "§c§lThis action cannot be undone!")
            .build());

        gui.setItem(11, new ItemBuilder(Material.LIME_WOOL)
            .name("§a§lCONFIRM")
            .lore("", "§7Click to proceed")
            .build());

        gui.setItem(15, new ItemBuilder(Material.RED_WOOL)
            .name("§c§lCANCEL")
            .lore("", "§7Click to cancel")
            .build());

        // The selected chest is not touched, so the confirmation refers to whatever chest the
        // previous screen recorded, and to none when it came from the admin list.
        openGUIs.put(player.getUniqueId(), GUIType.CONFIRM);
        pendingAction.put(player.getUniqueId(), action);
        player.openInventory(gui);
    }

    // ════════════════════════════════════════════════════
    // HELPERS
    // ════════════════════════════════════════════════════

    private void fill(Inventory inv, Material mat) {
        // One stack named with a single space is built once and given to every slot, so each
        // filler shows a blank tooltip name.
        ItemStack item = new ItemBuilder(mat).name(" ").build();
        for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, item);
    }

    /**
     * When locked, the last lore line says shift-click only unlocks; otherwise it is an empty
     * string, so both variants have five lore lines.
     */
    private ItemStack buildToggle(String name, boolean state, boolean locked) {
        return new ItemBuilder(state ? Material.LIME_DYE : Material.GRAY_DYE)
            .name((state ? "§a" : "§c") + name)
            .lore(
                "§7Current: " + (state ? "§aON" : "§cOFF"),
                locked ? "§4§lADMIN LOCKED §7(owner can't change)" : "§7Not locked - owner can also toggle",
                "",
                "§eClick: §7Toggle §8+§7 Auto-Lock",
                locked ? "§7Shift-Click: §fUnlock only" : ""
            ).build();
    }

    private ItemStack buildSimpleToggle(String name, boolean state) {
        return new ItemBuilder(state ? Material.LIME_DYE : Material.GRAY_DYE)
            .name((state ? "§a" : "§c") + name)
            .lore("§7Current: " + (state ? "§aON" : "§cOFF"), "", "§eClick: §7Toggle")
            .build();
    }

    /**
     * Always two decimals, e.g. 1234.5 becomes 1234.50; String.format uses the default locale, so
     * the decimal separator follows it.
     */
    private String f(double d) { return String.format("%.2f", d); }

    private String timeSince(long timestamp) {
        // A timestamp of 0 is taken to mean that no sale was ever recorded.
        if (timestamp == 0) return "Never";
        // Elapsed whole seconds; each branch then divides down with integer division, so 90 s
        // gives 1m ago and 7300 s gives 2h ago.
        long diff = (System.currentTimeMillis() - timestamp) / 1000;
        if (diff < 60)    return diff + "s ago";
        if (diff < 3600)  return diff / 60 + "m ago";
        if (diff < 86400) return diff / 3600 + "h ago";
        // From one day on, whole days are counted, e.g. 200000 s gives 2d ago.
        return diff / 86400 + "d ago";
    }

    // ════════════════════════════════════════════════════
    // GETTERS & SETTERS
    // ════════════════════════════════════════════════════

    public GUIType getGUI(UUID uuid)    { return openGUIs.get(uuid); }
    /**
     * These getters return null when nothing is recorded for the player, except getPage, which
     * falls back to 0.
     */
    public UUID getChest(UUID uuid)     { return selectedChest.get(uuid); }
    public UUID getMember(UUID uuid)    { return selectedMember.get(uuid); }
    public String getAction(UUID uuid)  { return pendingAction.get(uuid); }
    public int getPage(UUID uuid)       { return currentPage.getOrDefault(uuid, 0); }

    /**
     * Nickname requests are kept apart from the menu state and survive menu switches; only
     * removePendingNickname or clear drop them.
     */
    public void setPendingNickname(UUID playerUUID, UUID chestId) { pendingNickname.put(playerUUID, chestId); }
    public UUID removePendingNickname(UUID playerUUID) { return pendingNickname.remove(playerUUID); }
    /**
     * Checks for a pending nickname without consuming it, unlike removePendingNickname.
     */
    public boolean hasPendingNickname(UUID playerUUID) { return pendingNickname.containsKey(playerUUID); }

    /**
     * CORE is the tab shown when none has been chosen, and the value persists across chests until
     * clear.
     */
    public AdminPage getAdminPage(UUID uuid) { return adminPages.getOrDefault(uuid, AdminPage.CORE); }
    public void setAdminPage(UUID uuid, AdminPage page) { adminPages.put(uuid, page); }

    /**
     * Null when no search has been set or after clearAdminSearchQuery.
     */
    public String getAdminSearchQuery(UUID uuid) { return adminSearchQuery.get(uuid); }
    public void setAdminSearchQuery(UUID uuid, String query) { adminSearchQuery.put(uuid, query); }
    public void clearAdminSearchQuery(UUID uuid) { adminSearchQuery.remove(uuid); }

    /**
     * Lets a caller replace the pending action without opening the confirmation screen, so the
     * stored action can differ from the title of an open one.
     */
    public void setPendingAction(UUID uuid, String action) { pendingAction.put(uuid, action); }
    public void clearPendingAction(UUID uuid) { pendingAction.remove(uuid); }

    /**
     * Removes the player's entry from all eight maps at once, including the pending nickname and
     * admin tab that the menu methods never reset.
     */
    public void clear(UUID uuid) {
        openGUIs.remove(uuid);
        selectedChest.remove(uuid);
        selectedMember.remove(uuid);
        pendingAction.remove(uuid);
        currentPage.remove(uuid);
        pendingNickname.remove(uuid);
        adminPages.remove(uuid);
        adminSearchQuery.remove(uuid);
    }
}
