/*
 * Links chest blocks in the world to the JaldaTix records that ChestManager keeps. Placing a
 * marked item checks the type's create permission and the owner's limit, then registers a chest at
 * that block. Clicking a registered chest first applies lock, maintenance and required-permission
 * gates to non-admins; a left click then dismantles it and returns its items, and a right click
 * opens its storage, or its menu when sneaking. Normal breaking and explosions leave registered
 * CHEST blocks in place, so the left click is how they are removed.
 */
package com.jaldatix.listeners;

import com.jaldatix.JaldaTixPlugin;
import com.jaldatix.data.ChestType;
import com.jaldatix.data.JaldaTix;
import com.jaldatix.utils.JaldaTixItem;

import java.util.HashMap;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class ChestListener implements Listener {

    private final JaldaTixPlugin plugin;

    public ChestListener(JaldaTixPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * ignoreCancelled skips placements that an earlier handler has already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        if (!JaldaTixItem.isJaldaTix(item)) return;

        Player player = event.getPlayer();
        Block block = event.getBlockPlaced();

        ChestType type = JaldaTixItem.getType(item);
        // An item whose type cannot be read is treated as NORMAL.
        if (type == null) type = ChestType.NORMAL;

        // Permission check
        String perm = "jaldatix.create." + type.name().toLowerCase();
        if (!player.hasPermission(perm) && !player.hasPermission("jaldatix.admin")) {
            event.setCancelled(true);
            player.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return;
        }

        // Limit check
        if (!player.hasPermission("jaldatix.bypass.limit") &&
                !plugin.getChestManager().canCreateChest(player.getUniqueId(), type)) {
            event.setCancelled(true);
            player.sendMessage(plugin.getConfigManager().getMessage("chest-limit-reached"));
            return;
        }

        // Premium chests placed as ender chests become regular chests
        if (type == ChestType.PREMIUM && block.getType() == Material.ENDER_CHEST) {
            block.setType(Material.CHEST);
        }

        Location loc = block.getLocation();
        JaldaTix chest = plugin.getChestManager().createChest(loc, player.getUniqueId(), type);

        // A null result cancels the placement so no block is left in the world without a record.
        if (chest != null) {
            String col = type == ChestType.PREMIUM ? "§d" : "§a";
            player.sendMessage(plugin.getConfigManager().getPrefix() + "§aPlaced " + col + type.name() + " §aSell Chest!");
            player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_USE, 1, 1);
        } else {
            event.setCancelled(true);
            player.sendMessage("§cFailed to create JaldaTix!");
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        // Only plain CHEST blocks can be registered chests here.
        if (block == null || block.getType() != Material.CHEST) return;

        JaldaTix chest = plugin.getChestManager().getChestAt(block.getLocation());
        if (chest == null) return;

        Player player = event.getPlayer();

        // Admins bypass lock, maintenance and permission checks
        if (!player.hasPermission("jaldatix.admin")) {
            if (chest.isLocked()) {
                event.setCancelled(true);
                player.sendMessage("§c§lZÁROLVA! §7Ezt a ládát egy adminisztrátor zárolta.");
                return;
            }
            if (chest.isMaintenanceMode()) {
                event.setCancelled(true);
                player.sendMessage("§e§lKARBANTARTÁS ALATT! §7Ez a láda jelenleg nem használható.");
                return;
            }
            // An empty required permission means the chest has no extra permission gate.
            if (!chest.getRequiredPermission().isEmpty() && !player.hasPermission(chest.getRequiredPermission())) {
                event.setCancelled(true);
                player.sendMessage("§cNincs megfelelő jogosultságod ehez a ládához!");
                return;
            }
        }

        // Left click: remove chest and return items
        if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            // Cancelling stops the left click from starting a normal block break.
            event.setCancelled(true);
            if (!chest.canBreak(player.getUniqueId()) && !player.hasPermission("jaldatix.admin")) {
                player.sendMessage(plugin.getConfigManager().getMessage("not-your-chest"));
                return;
            }

            // Collect all items from storage
            List<ItemStack> remaining = plugin.getChestManager().getRemainingItems(chest);

            // Remove chest from manager
            plugin.getChestManager().removeChest(chest);

            // Give the chest item back
            ItemStack chestItem = JaldaTixItem.create(chest.getType());
            // addItem returns any stacks that did not fit; the chest item is dropped at the
            // player, while stored items (below) are dropped at the block.
            HashMap<Integer, ItemStack> chestOverflow = player.getInventory().addItem(chestItem);
            chestOverflow.values().forEach(droppedChest -> player.getWorld().dropItemNaturally(player.getLocation(), droppedChest));

            // Give back stored items
            for (ItemStack i : remaining) {
                HashMap<Integer, ItemStack> itemOverflow = player.getInventory().addItem(i);
                itemOverflow.values().forEach(droppedItem -> player.getWorld().dropItemNaturally(block.getLocation(), droppedItem));
            }

            // Remove actual block
            block.setType(Material.AIR);
            player.sendMessage(plugin.getConfigManager().getMessage("chest-removed"));
            player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_DESTROY, 1, 1);
            return;
        }

        // Right click: open GUI or storage
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            // Right clicks can fire once for each hand; only the main hand is handled so one click
            // does not open the menu twice.
            if (event.getHand() != EquipmentSlot.HAND) return;
            event.setCancelled(true);

            // Sneak + right click = open GUI menu
            if (player.isSneaking()) {
                // Both right-click branches use the same hasAccess-or-admin check, which is
                // broader than the canBreak check used for removal.
                if (!chest.hasAccess(player.getUniqueId()) && !player.hasPermission("jaldatix.admin")) {
                    player.sendMessage(plugin.getConfigManager().getMessage("not-your-chest"));
                    return;
                }
                plugin.getGUIManager().openChestMenu(player, chest);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
            } else {
                // Simple right click = open storage
                if (!chest.hasAccess(player.getUniqueId()) && !player.hasPermission("jaldatix.admin")) {
                    player.sendMessage(plugin.getConfigManager().getMessage("not-your-chest"));
                    return;
                }
                plugin.getGUIManager().openStorage(player, chest);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (block.getType() != Material.CHEST) return;

        JaldaTix chest = plugin.getChestManager().getChestAt(block.getLocation());
        if (chest == null) return;

        // Prevent breaking, they must left-click instead
        event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onExplode(EntityExplodeEvent event) {
        // Only registered chests are removed from the blast list; other blocks in the explosion
        // are still destroyed.
        event.blockList().removeIf(b ->
                b.getType() == Material.CHEST &&
                        plugin.getChestManager().isChestAt(b.getLocation()));
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        // Covers explosions caused by blocks, which the entity explosion handler above does not
        // receive.
        event.blockList().removeIf(b ->
                b.getType() == Material.CHEST &&
                        plugin.getChestManager().isChestAt(b.getLocation()));
    }
}
