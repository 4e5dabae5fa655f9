/*
 * Keeps every loaded chest in memory under its id plus a location-to-id index, and runs a
 * once-per-second task that, for each eligible chest, pulls dropped items from a box around it
 * into its virtual inventory and then sells that inventory. A sale prices each stack through the
 * price manager, pays the owner and co-op members through the economy manager, updates chest
 * statistics, may upgrade the type or broadcast, plays effects, refreshes the hologram and saves
 * the chest. Create, load and remove keep both maps in step. The admin methods work on the same
 * maps and save through the data manager.
 */
package com.jaldatix.managers;

import com.jaldatix.JaldaTixPlugin;
import com.jaldatix.data.ChestType;
import com.jaldatix.data.CoopMember;
import com.jaldatix.data.JaldaTix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.BoundingBox;

public class ChestManager {

    private final JaldaTixPlugin plugin;
    /**
     * Both maps must change together; a chest held in only one of them is missed either by
     * location lookups or by the processing loop.
     */
    private final Map<UUID, JaldaTix> chests;          // chestId → JaldaTix
    /**
     * Location keys match only an equal Location, meaning the same world, coordinates, yaw and
     * pitch as the one stored.
     */
    private final Map<Location, UUID> locationIndex;    // location → chestId

    private BukkitTask mainTask;

    public ChestManager(JaldaTixPlugin plugin) {
        this.plugin = plugin;
        this.chests = new HashMap<>();
        this.locationIndex = new HashMap<>();
    }

    // ===== Chest Management =====

    public JaldaTix createChest(Location location, UUID ownerUUID, ChestType type) {
        // Returns null instead of replacing when the location is already indexed, so callers must
        // check the result.
        if (isChestAt(location)) return null;

        JaldaTix chest = new JaldaTix(location, ownerUUID, type);
        chests.put(chest.getChestId(), chest);
        locationIndex.put(location, chest.getChestId());

        // Létrehozzuk a hologramot
        plugin.getHologramManager().createHologram(chest);

        // Azonnal mentjük
        plugin.getDataManager().saveChest(chest);

        return chest;
    }

    public void removeChest(JaldaTix chest) {
        if (chest == null) return;

        // Hologram eltávolítás
        plugin.getHologramManager().removeHologram(chest);

        // Unlike removeAllChests, this deletes the record from storage as well as from memory.
        chests.remove(chest.getChestId());
        locationIndex.remove(chest.getLocation());

        // Törlés adatbázisból
        plugin.getDataManager().deleteChest(chest);
    }

    public JaldaTix getChestAt(Location loc) {
        UUID id = locationIndex.get(loc);
        return id != null ? chests.get(id) : null;
    }

    public JaldaTix getChestById(UUID id) {
        return chests.get(id);
    }

    public boolean isChestAt(Location loc) {
        return locationIndex.containsKey(loc);
    }

    public Collection<JaldaTix> getAllChests() {
        return chests.values();
    }

    public List<JaldaTix> getChestsByOwner(UUID owner) {
        return chests.values().stream()
                .filter(c -> c.getOwnerUUID().equals(owner))
                .collect(Collectors.toList());
    }

    /**
     * A null type counts the owner's chests of every type.
     */
    public int getChestCount(UUID owner, ChestType type) {
        return (int) chests.values().stream()
                .filter(c -> c.getOwnerUUID().equals(owner))
                .filter(c -> type == null || c.getType() == type)
                .count();
    }

    public boolean canCreateChest(UUID owner, ChestType type) {
        int max = plugin.getConfigManager().getMaxChests(type);
        // A configured maximum of zero or less means no limit.
        if (max <= 0) return true;
        return getChestCount(owner, type) < max;
    }

    /**
     * Used for chests read back from storage: nothing is saved here, and the hologram is created
     * only if the chest has it set visible.
     */
    public void loadChest(JaldaTix chest) {
        chests.put(chest.getChestId(), chest);
        locationIndex.put(chest.getLocation(), chest.getChestId());

        if (chest.isHologramVisible()) {
            plugin.getHologramManager().createHologram(chest);
        }
    }

    // ===== Scheduler Management =====

    public void startScheduler() {
        // 1 másodpercenként futó fő task
        mainTask = Bukkit.getScheduler().runTaskTimer(plugin, this::processAllChests, 20L, 20L);
    }

    public void stopScheduler() {
        if (mainTask != null) mainTask.cancel();
    }

    /**
     * Runs on the server thread. A chest is skipped for this second if it is inactive, paused,
     * locked, in maintenance, in an unloaded world, in an unloaded chunk when that is required, or
     * if its owner is offline while offline selling is off. Suction runs before selling, so items
     * pulled in this pass are sold in the same pass.
     */
    private void processAllChests() {
        for (JaldaTix chest : chests.values()) {
            if (!chest.isActive()) continue;
            if (chest.isPaused() || chest.isLocked() || chest.isMaintenanceMode()) continue;

            Location loc = chest.getLocation();
            // Shifting block coordinates right by 4 gives chunk coordinates, flooring for
            // negatives: block x -17 lies in chunk -2.
            if (loc.getWorld() == null) continue;

            // Chunk loading ellenőrzés
            if (chest.isChunkLoadRequired() && !loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) continue;

            // Offline elérés ellenőrzés
            if (!chest.isOfflineSelling() && Bukkit.getPlayer(chest.getOwnerUUID()) == null) continue;

            // Beszívás
            suckItems(chest);

            // Eladás
            sellItems(chest);
        }
    }

    private void suckItems(JaldaTix chest) {
        // A full inventory skips the entity search entirely.
        if (chest.isInventoryFull()) return;

        Location loc = chest.getLocation();
        World world = loc.getWorld();
        if (world == null) return;

        int rx = plugin.getConfigManager().getSuctionRadiusX();
        int rz = plugin.getConfigManager().getSuctionRadiusZ();
        int h  = plugin.getConfigManager().getSuctionHeight();

        // The box covers the chest's block plus rx and rz blocks on each side and h blocks upward
        // from the chest's Y; with rx 4 and the chest at x 100 it runs from 96 to 105, nine blocks
        // wide.
        BoundingBox box = new BoundingBox(
                loc.getBlockX() - rx, loc.getBlockY(),     loc.getBlockZ() - rz,
                loc.getBlockX() + rx + 1, loc.getBlockY() + h, loc.getBlockZ() + rz + 1
        );

        int sucked = 0;
        for (Entity entity : world.getNearbyEntities(box, e -> e instanceof Item)) {
            if (chest.isInventoryFull()) break;
            Item item = (Item) entity;
            ItemStack stack = item.getItemStack();

            // The entity is removed and its amount counted only when addItem returns true;
            // otherwise it stays on the ground for a later pass.
            if (chest.addItem(stack)) {
                sucked += stack.getAmount();
                item.remove();
            }
        }

        if (sucked > 0) {
            chest.addItemsSucked(sucked);
        }
    }

    private void sellItems(JaldaTix chest) {
        // Nothing is sold while the earnings cap is reached, and the items stay in the inventory.
        if (chest.isEarningsCapReached()) return;
        Inventory inv = chest.getVirtualInventory();
        OfflinePlayer owner = Bukkit.getOfflinePlayer(chest.getOwnerUUID());

        double potentialTotal = 0;
        int sold = 0;
        List<Integer> slotsToClear = new ArrayList<>();
        Map<ItemStack, Integer> itemsSold = new HashMap<>();

        for (int i = 0; i < inv.getSize(); i++) {
            // A max per cycle of 0 means unlimited; otherwise no stack is taken once it is reached.
            if (chest.getMaxSellPerCycle() > 0 && sold >= chest.getMaxSellPerCycle()) break;
            // The limit is checked before a stack is taken, so a whole stack can pass it: with a
            // limit of 64 and two stacks of 40, both are taken and 80 are sold.
            ItemStack item = inv.getItem(i);
            if (item == null || item.getType().isAir()) continue;

            double price = plugin.getPriceManager().calculatePrice(item, chest, owner);
            // Stacks without a positive price stay in the inventory.
            if (price <= 0) continue;

            // Temp multiplier alkalmazása
            if (chest.hasActiveTempMultiplier()) {
                // The chest's regular multiplier from the price manager is divided out and the
                // temporary one applied in its place: a price of 30 under a regular 1.5 with a
                // temporary 2.0 becomes 40.
                price = price / plugin.getPriceManager().getMultiplier(chest) * chest.getTemporaryMultiplier();
            }

            potentialTotal += price;
            sold += item.getAmount();
            slotsToClear.add(i);
            // The stack is cloned because its slot is set to null below. Equal stacks share one key,
            // so their amounts are added up.
            itemsSold.merge(item.clone(), item.getAmount(), Integer::sum);
        }

        // Minimum egyenleg ellenőrzés
        if (potentialTotal <= 0 || potentialTotal < chest.getMinBalanceToSell()) return;

        // Itemek törlése az inventoryból
        for (int i : slotsToClear) {
            // Slots are cleared only after the minimum-balance check passes; below it the whole
            // pass is abandoned and the inventory and supply-demand data stay untouched.
            inv.setItem(i, null);
        }

        // Supply/demand frissítés
        for (Map.Entry<ItemStack, Integer> entry : itemsSold.entrySet()) {
            // Each distinct stack is reported once with its summed amount.
            plugin.getPriceManager().updateAfterSell(entry.getKey(), entry.getValue());
        }

        // Profit elosztása
        distributeEarnings(chest, potentialTotal);

        // Statistics are updated after payment, so the auto-upgrade check below already counts
        // this sale in the total earnings.
        chest.addEarnings(potentialTotal);
        chest.addItemsSold(sold);
        chest.incrementTransactions();
        chest.setLastSellTime(System.currentTimeMillis());

        // Auto-upgrade ellenőrzés
        if (chest.getAutoUpgradeThreshold() > 0 &&
                chest.getTotalEarnings() >= chest.getAutoUpgradeThreshold() &&
                chest.getType() != ChestType.PREMIUM) {
            // changeType saves the chest itself, and it is saved again at the end of this method.
            changeType(chest, ChestType.PREMIUM);
            Player p = Bukkit.getPlayer(chest.getOwnerUUID());
            if (p != null) {
                p.sendMessage("§d§lGratulálok! A JaldaTix-ed automatikusan PREMIUM szintre fejlődött!");
            }
        }

        // Broadcast nagy eladás esetén
        if (chest.getBroadcastHugeSales() > 0 &&
                potentialTotal >= chest.getBroadcastHugeSales()) {
            // A threshold of zero or less turns this broadcast off.
            Bukkit.broadcastMessage("§6§lHatalmas eladás! §e" + chest.getOwnerName() +
                    " §7eladott §a$" + String.format("%.2f", potentialTotal) + " §7értékű tárgyat egy JaldaTix-ből!");
        }

        // Effektusok
        Location loc = chest.getLocation();
        if (chest.isSoundEffects() && loc.getWorld() != null) {
            loc.getWorld().playSound(loc, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1f);
        }
        if (chest.isParticleEffects() && loc.getWorld() != null) {
            loc.getWorld().spawnParticle(Particle.CLOUD,
                    loc.clone().add(0.5, 1.2, 0.5), 10, 0.3, 0.3, 0.3);
        }
        if (chest.isExpDrops() && loc.getWorld() != null) {
            ExperienceOrb orb = loc.getWorld().spawn(loc.clone().add(0.5, 1, 0.5), ExperienceOrb.class);
            // The orb carries one experience point per item sold in this pass.
            orb.setExperience(sold);
        }

        // Hologram frissítés
        plugin.getHologramManager().updateHologram(chest);

        // Auto-mentés kritikus eseményeknél
        plugin.getDataManager().saveChest(chest);
    }

    /**
     * The owner receives ownerPercentage of the total, plus the tax rate's share when the tax
     * destination is OWNER (case ignored). Each co-op member receives their own percentage of the
     * whole total, not of what remains. With a total of 200, owner 80% and 5% tax to the owner,
     * the owner gets 170 and a 10% member gets 20. The chest's own earnings total is updated by
     * the caller.
     */
    private void distributeEarnings(JaldaTix chest, double total) {
        double ownerPct = chest.getOwnerPercentage();
        double ownerShare = total * (ownerPct / 100.0);

        // Adó hozzáadás ha tulajdonosra megy
        if (chest.getTaxDestination().equalsIgnoreCase("OWNER")) {
            ownerShare += total * (chest.getTaxRate() / 100.0);
        }

        plugin.getEconomyManager().deposit(chest.getOwnerUUID(), ownerShare);

        // Online tulajdonos értesítés
        Player ownerP = Bukkit.getPlayer(chest.getOwnerUUID());
        if (ownerP != null && chest.isOwnerNotifications()) {
            ownerP.sendMessage(plugin.getConfigManager().getMessage("items-sold")
                    .replace("%amount%", String.format("%.2f", ownerShare)));
        }

        // Co-op tagok profitja
        for (Map.Entry<UUID, CoopMember> entry : chest.getCoopMembers().entrySet()) {
            double memberPct = entry.getValue().getPercentage();
            double memberShare = total * (memberPct / 100.0);

            plugin.getEconomyManager().deposit(entry.getKey(), memberShare);
            entry.getValue().addEarnings(memberShare);

            Player memberP = Bukkit.getPlayer(entry.getKey());
            if (memberP != null && chest.isCoopNotifications()) {
                memberP.sendMessage(plugin.getConfigManager().getMessage("items-sold")
                        .replace("%amount%", String.format("%.2f", memberShare)));
            }
        }
    }

    // ===== Admin methods =====

    public void transferOwnership(JaldaTix chest, UUID newOwner) {
        // Removing the new owner from co-op first stops them from also drawing a member share from
        // their own chest.
        chest.removeCoopMember(newOwner); // Ha co-op tag volt, eltávolítjuk
        chest.setOwnerUUID(newOwner);
        plugin.getHologramManager().updateHologram(chest);
        plugin.getDataManager().saveChest(chest);
    }

    public void changeType(JaldaTix chest, ChestType type) {
        chest.setType(type);
        plugin.getHologramManager().updateHologram(chest);
        plugin.getDataManager().saveChest(chest);
    }

    public Set<UUID> getAllOwners() {
        return chests.values().stream()
                .map(JaldaTix::getOwnerUUID)
                .collect(Collectors.toSet());
    }

    /**
     * Sells every priced stack at once, ignoring the per-cycle limit, the minimum balance, the
     * earnings cap, the temporary multiplier and the pause and lock checks. Supply-demand is
     * updated per stack rather than per distinct item. Returns the gross total, zero when nothing
     * had a price.
     */
    public double forceSell(JaldaTix chest) {
        Inventory inv = chest.getVirtualInventory();
        OfflinePlayer owner = Bukkit.getOfflinePlayer(chest.getOwnerUUID());
        double total = 0;
        int sold = 0;

        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item == null || item.getType().isAir()) continue;

            double price = plugin.getPriceManager().calculatePrice(item, chest, owner);
            if (price <= 0) continue;

            total += price;
            sold += item.getAmount();
            plugin.getPriceManager().updateAfterSell(item, item.getAmount());
            inv.setItem(i, null);
        }

        // When nothing sold, there is no payment, no statistics change and no save.
        if (total > 0) {
            distributeEarnings(chest, total);
            chest.addEarnings(total);
            chest.addItemsSold(sold);
            chest.incrementTransactions();
            plugin.getHologramManager().updateHologram(chest);
            plugin.getDataManager().saveChest(chest);
        }
        return total;
    }

    public int removeAllByOwner(UUID owner) {
        // The owner's chests are collected into a separate list first, so removeChest can change
        // the map during the loop.
        List<JaldaTix> toRemove = getChestsByOwner(owner);
        for (JaldaTix c : toRemove) {
            removeChest(c);
        }
        return toRemove.size();
    }

    public void resetEarningsByOwner(UUID owner) {
        for (JaldaTix c : getChestsByOwner(owner)) {
            c.resetStatistics();
            plugin.getHologramManager().updateHologram(c);
            plugin.getDataManager().saveChest(c);
        }
    }

    public int removeAllChests() {
        int count = 0;
        // Copied before iterating because the loop removes entries from the map.
        List<JaldaTix> copy = new ArrayList<>(chests.values());
        for (JaldaTix c : copy) {
            if (c.isGlobalWipeImmunity()) continue; // Wipe-immunitás értendő
            plugin.getHologramManager().removeHologram(c);
            // These chests are dropped from memory and their holograms removed, but deleteChest is
            // not called; storage is written once through saveAllData afterwards. Immune chests
            // are not counted.
            chests.remove(c.getChestId());
            locationIndex.remove(c.getLocation());
            count++;
        }
        plugin.getDataManager().saveAllData();
        return count;
    }

    public List<ItemStack> getRemainingItems(JaldaTix chest) {
        List<ItemStack> items = new ArrayList<>();
        Inventory inv = chest.getVirtualInventory();
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item != null && !item.getType().isAir()) {
                // Clones are returned, so changing them leaves the chest's inventory as it is.
                items.add(item.clone());
            }
        }
        return items;
    }
}
