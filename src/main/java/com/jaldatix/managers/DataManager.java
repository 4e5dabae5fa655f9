/*
 * Persists chests in chests.yml inside the plugin data folder, with one YAML section per chest
 * keyed by its id under "chests". loadAllData rebuilds each chest from its section and registers
 * it with the chest manager. saveChest writes the chest's settings, co-op members and 54 inventory
 * slots back, then writes the whole file to disk at once. deleteChest and saveAllData remove
 * sections. A single in-memory YamlConfiguration is shared by every method. The stats methods read
 * only from the chest manager, never from the file.
 */
package com.jaldatix.managers;

import com.jaldatix.JaldaTixPlugin;
import com.jaldatix.data.ChestType;
import com.jaldatix.data.CoopMember;
import com.jaldatix.data.JaldaTix;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class DataManager {
    
    private final JaldaTixPlugin plugin;
    private final File chestsFile;
    /**
     * Not final because loadAllData replaces it with a fresh parse of the file.
     */
    private YamlConfiguration chestsConfig;

    public DataManager(JaldaTixPlugin plugin) {
        this.plugin = plugin;
        this.chestsFile = new File(plugin.getDataFolder(), "chests.yml");
        // The folder is created before loadConfig so that createNewFile has a parent directory.
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
        loadConfig();
    }

    /**
     * Creates an empty file when it is missing. If creation fails, it only logs and still goes on
     * to load.
     */
    private void loadConfig() {
        if (!chestsFile.exists()) {
            try {
                chestsFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create chests.yml");
            }
        }
        chestsConfig = YamlConfiguration.loadConfiguration(chestsFile);
    }

    // --- Loading ---

    public void loadAllData() {
        // Re-parses the file so that loading reflects what is on disk rather than the current
        // in-memory configuration.
        chestsConfig = YamlConfiguration.loadConfiguration(chestsFile);
        ConfigurationSection section = chestsConfig.getConfigurationSection("chests");
        // With no "chests" section, as in a new or empty file, nothing is loaded and no count is
        // logged.
        if (section == null) return;

        int count = 0;
        for (String key : section.getKeys(false)) {
            // Each chest has its own try block. A key that is not a UUID, a missing owner string
            // (UUID.fromString then throws) or any other error skips just that chest with a
            // warning, and the rest still load.
            try {
                ConfigurationSection cs = section.getConfigurationSection(key);
                if (cs == null) continue;

                UUID chestId = UUID.fromString(key);
                Location loc = cs.getLocation("location");
                UUID owner = UUID.fromString(cs.getString("owner"));
                // The default after each key applies when the key is absent from the section. For
                // example, a missing "active" loads as true and a missing "sellInterval" loads as
                // 60.
                ChestType type = ChestType.fromString(cs.getString("type", "NORMAL"));

                JaldaTix chest = new JaldaTix(loc, owner, type);
                // The constructor assigns a fresh chestId, so restore the stored one via reflection
                setField(chest, "chestId", chestId);
                chest.setTotalEarnings(cs.getDouble("totalEarnings", 0.0));
                chest.setActive(cs.getBoolean("active", true));
                chest.setHologramVisible(cs.getBoolean("hologramVisible", true));
                chest.setLocked(cs.getBoolean("locked", false));
                chest.setPaused(cs.getBoolean("paused", false));
                chest.setCustomMultiplier(cs.getDouble("customMultiplier", 0.0));
                chest.setTaxRate(cs.getDouble("taxRate", 0.0));
                chest.setBoostExempt(cs.getBoolean("boostExempt", false));
                chest.setNickname(cs.getString("nickname", ""));
                // Each stored setting name is switched on. Names absent from the list are left as
                // the constructor set them.
                List<String> lockedFields = cs.getStringList("adminLockedSettings");
                if (lockedFields != null) lockedFields.forEach(s -> chest.setAdminLocked(s, true));
                chest.setOfflineSelling(cs.getBoolean("offlineSelling", false));
                chest.setChunkLoadRequired(cs.getBoolean("chunkLoadRequired", true));
                chest.setParticleEffects(cs.getBoolean("particleEffects", false));
                chest.setSoundEffects(cs.getBoolean("soundEffects", false));
                chest.setMaintenanceMode(cs.getBoolean("maintenanceMode", false));
                chest.setFilterMode(cs.getString("filterMode", "BLACKLIST"));
                chest.setGlobalWipeImmunity(cs.getBoolean("globalWipeImmunity", false));
                chest.setAdminNotes(cs.getString("adminNotes", ""));
                chest.setTaxDestination(cs.getString("taxDestination", "SERVER"));

                // Load temp multiplier
                chest.setTemporaryMultiplier(cs.getDouble("temporaryMultiplier", 0.0));
                chest.setTemporaryMultiplierExpiry(cs.getLong("temporaryMultiplierExpiry", 0L));
                chest.setAutoUpgradeThreshold(cs.getDouble("autoUpgradeThreshold", 0.0));
                chest.setCoopLimitOverride(cs.getInt("coopLimitOverride", 3));
                chest.setHologramRefreshRate(cs.getInt("hologramRefreshRate", 20));
                chest.setMinBalanceToSell(cs.getDouble("minBalanceToSell", 0.0));
                chest.setBroadcastHugeSales(cs.getDouble("broadcastHugeSales", 0.0));
                chest.setRequiredPermission(cs.getString("requiredPermission", ""));
                chest.setStorageMultiplier(cs.getInt("storageMultiplier", 1));
                chest.setAnalyticsLevel(cs.getInt("analyticsLevel", 0));
                chest.setExpDrops(cs.getBoolean("expDrops", false));
                chest.setPublicView(cs.getBoolean("publicView", false));
                chest.setAutoClearOnFull(cs.getBoolean("autoClearOnFull", false));
                chest.setOwnerNotifications(cs.getBoolean("ownerNotifications", false));
                chest.setCoopNotifications(cs.getBoolean("coopNotifications", false));
                chest.setEarningsCap(cs.getDouble("earningsCap", 0.0));
                chest.setSellInterval(cs.getInt("sellInterval", 60));
                chest.setMaxSellPerCycle(cs.getInt("maxSellPerCycle", 0));
                chest.setLastSellTime(cs.getLong("lastSellTime", 0L));
                // The item counters go through add methods, so they are added onto whatever the
                // freshly built chest starts with. totalTransactions is written by reflection
                // instead.
                chest.addItemsSold(cs.getInt("totalItemsSold", 0));
                chest.addItemsSucked(cs.getInt("totalItemsSucked", 0));
                setField(chest, "totalTransactions", cs.getInt("totalTransactions", 0));

                // Load co-op members
                ConfigurationSection coopSec = cs.getConfigurationSection("coop");
                if (coopSec != null) {
                    for (String memberKey : coopSec.getKeys(false)) {
                        // Each member is parsed separately. A non-UUID key or any other error
                        // silently drops only that member.
                        try {
                            UUID memberUUID = UUID.fromString(memberKey);
                            ConfigurationSection ms = coopSec.getConfigurationSection(memberKey);
                            if (ms != null) {
                                double pct = ms.getDouble("percentage", 10.0);
                                // Calls the chest directly rather than CoopManager.addMember, so
                                // saved shares are restored as stored, without the member limit or
                                // owner-minimum checks.
                                chest.addCoopMember(memberUUID, pct);
                                chest.setCoopAccess(memberUUID, ms.getBoolean("access", true));
                                chest.setCoopBreak(memberUUID, ms.getBoolean("break", false));
                                chest.getCoopMembers().get(memberUUID).setTotalEarned(ms.getDouble("totalEarned", 0.0));
                            }
                        } catch (Exception ignored) {}
                    }
                }

                // Load inventory
                List<?> invList = cs.getList("inventory");
                if (invList != null) {
                    // Only the first 54 entries are used, matching the 54 slots saveChest writes.
                    // Entries that are not ItemStacks, such as the nulls saved for empty slots,
                    // are skipped, and those slots stay as constructed.
                    for (int i = 0; i < invList.size() && i < 54; i++) {
                        Object obj = invList.get(i);
                        if (obj instanceof ItemStack item) {
                            chest.getVirtualInventory().setItem(i, item);
                        }
                    }
                }

                // The chest is registered only after every field is restored, and count includes
                // only chests that reach this point.
                plugin.getChestManager().loadChest(chest);
                count++;
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load chest " + key + ": " + e.getMessage());
            }
        }
        plugin.getLogger().info("Loaded " + count + " chests.");
    }

    /**
     * Writes a declared JaldaTix field by name, going around its setters. Any failure, such as a
     * missing field or a type mismatch, is swallowed without logging, and the chest keeps its
     * constructor value.
     */
    private void setField(JaldaTix chest, String field, Object value) {
        try {
            Field f = JaldaTix.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(chest, value);
        } catch (Exception ignored) {}
    }

    // --- Saving ---

    public void saveChest(JaldaTix chest) {
        // Overwrites each scalar key of this chest's section in the shared configuration. Keys not
        // set here keep their current values.
        String path = "chests." + chest.getChestId().toString();
        chestsConfig.set(path + ".location", chest.getLocation());
        chestsConfig.set(path + ".owner", chest.getOwnerUUID().toString());
        chestsConfig.set(path + ".type", chest.getType().name());
        chestsConfig.set(path + ".totalEarnings", chest.getTotalEarnings());
        chestsConfig.set(path + ".active", chest.isActive());
        chestsConfig.set(path + ".hologramVisible", chest.isHologramVisible());
        chestsConfig.set(path + ".locked", chest.isLocked());
        chestsConfig.set(path + ".paused", chest.isPaused());
        chestsConfig.set(path + ".customMultiplier", chest.getCustomMultiplier());
        chestsConfig.set(path + ".taxRate", chest.getTaxRate());
        chestsConfig.set(path + ".boostExempt", chest.isBoostExempt());
        chestsConfig.set(path + ".nickname", chest.getNickname());
        // Copied into an ArrayList so the setting names are stored as a YAML list.
        chestsConfig.set(path + ".adminLockedSettings", new ArrayList<>(chest.getAdminLockedSettings()));
        chestsConfig.set(path + ".offlineSelling", chest.isOfflineSelling());
        chestsConfig.set(path + ".chunkLoadRequired", chest.isChunkLoadRequired());
        chestsConfig.set(path + ".particleEffects", chest.isParticleEffects());
        chestsConfig.set(path + ".soundEffects", chest.isSoundEffects());
        chestsConfig.set(path + ".maintenanceMode", chest.isMaintenanceMode());
        chestsConfig.set(path + ".filterMode", chest.getFilterMode());
        chestsConfig.set(path + ".globalWipeImmunity", chest.isGlobalWipeImmunity());
        chestsConfig.set(path + ".adminNotes", chest.getAdminNotes());
        chestsConfig.set(path + ".taxDestination", chest.getTaxDestination());
        chestsConfig.set(path + ".temporaryMultiplier", chest.getTemporaryMultiplier());
        chestsConfig.set(path + ".temporaryMultiplierExpiry", chest.getTemporaryMultiplierExpiry());
        chestsConfig.set(path + ".autoUpgradeThreshold", chest.getAutoUpgradeThreshold());
        chestsConfig.set(path + ".coopLimitOverride", chest.getCoopLimitOverride());
        chestsConfig.set(path + ".hologramRefreshRate", chest.getHologramRefreshRate());
        chestsConfig.set(path + ".minBalanceToSell", chest.getMinBalanceToSell());
        chestsConfig.set(path + ".broadcastHugeSales", chest.getBroadcastHugeSales());
        chestsConfig.set(path + ".requiredPermission", chest.getRequiredPermission());
        chestsConfig.set(path + ".storageMultiplier", chest.getStorageMultiplier());
        chestsConfig.set(path + ".analyticsLevel", chest.getAnalyticsLevel());
        chestsConfig.set(path + ".expDrops", chest.isExpDrops());
        chestsConfig.set(path + ".publicView", chest.isPublicView());
        chestsConfig.set(path + ".autoClearOnFull", chest.isAutoClearOnFull());
        chestsConfig.set(path + ".ownerNotifications", chest.isOwnerNotifications());
        chestsConfig.set(path + ".coopNotifications", chest.isCoopNotifications());
        chestsConfig.set(path + ".earningsCap", chest.getEarningsCap());
        chestsConfig.set(path + ".sellInterval", chest.getSellInterval());
        chestsConfig.set(path + ".maxSellPerCycle", chest.getMaxSellPerCycle());
        chestsConfig.set(path + ".lastSellTime", chest.getLastSellTime());
        chestsConfig.set(path + ".totalItemsSold", chest.getTotalItemsSold());
        chestsConfig.set(path + ".totalItemsSucked", chest.getTotalItemsSucked());
        chestsConfig.set(path + ".totalTransactions", chest.getTotalTransactions());

        // The co-op subsection is cleared before it is rewritten, so members removed from the
        // chest also disappear from the file instead of lingering.
        chestsConfig.set(path + ".coop", null);
        for (Map.Entry<UUID, CoopMember> entry : chest.getCoopMembers().entrySet()) {
            String mp = path + ".coop." + entry.getKey().toString();
            chestsConfig.set(mp + ".percentage", entry.getValue().getPercentage());
            chestsConfig.set(mp + ".access", entry.getValue().hasAccessPermission());
            chestsConfig.set(mp + ".break", entry.getValue().hasBreakPermission());
            chestsConfig.set(mp + ".totalEarned", entry.getValue().getTotalEarned());
        }

        // Save virtual inventory
        List<ItemStack> inv = new ArrayList<>();
        // All 54 slots are written in order, empty ones included, so that list index equals slot
        // index when loading.
        for (int i = 0; i < 54; i++) {
            inv.add(chest.getVirtualInventory().getItem(i));
        }
        chestsConfig.set(path + ".inventory", inv);

        // The whole file is written on every single chest save, so a caller that saves many chests
        // writes the file that many times.
        saveFile();
    }

    public void deleteChest(JaldaTix chest) {
        // Setting the key to null drops the chest's whole subtree, and the file is written at
        // once.
        chestsConfig.set("chests." + chest.getChestId().toString(), null);
        saveFile();
    }

    public void saveAllData() {
        // Clearing the section first drops entries for chests that no longer exist. Each saveChest
        // call writes the file, and the last write below makes the clear reach disk even with zero
        // chests.
        chestsConfig.set("chests", null);
        for (JaldaTix chest : plugin.getChestManager().getAllChests()) {
            saveChest(chest);
        }
        saveFile();
    }

    /**
     * A write failure is logged and not rethrown, so callers such as saveChest see no error. The
     * in-memory configuration still holds the changes for a later successful save.
     */
    private void saveFile() {
        try {
            chestsConfig.save(chestsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save chests.yml: " + e.getMessage());
        }
    }

    // --- Stats ---

    public Map<String, Object> getPlayerStats(UUID uuid) {
        // Counts only chests owned by uuid; shares in other chests where the player is a co-op
        // member are not included. An owner with no chests gets 0 for each sum.
        Map<String, Object> stats = new HashMap<>();
        List<JaldaTix> chests = plugin.getChestManager().getChestsByOwner(uuid);
        stats.put("total-chests", chests.size());
        stats.put("total-earnings", chests.stream().mapToDouble(JaldaTix::getTotalEarnings).sum());
        stats.put("total-items-sold", chests.stream().mapToInt(JaldaTix::getTotalItemsSold).sum());
        stats.put("total-transactions", chests.stream().mapToInt(JaldaTix::getTotalTransactions).sum());
        return stats;
    }

    /**
     * total-owners comes from the chest manager's own owner list rather than being derived from
     * the chests here. Unlike getPlayerStats, this map has no total-transactions key.
     */
    public Map<String, Object> getGlobalStats() {
        Map<String, Object> stats = new HashMap<>();
        Collection<JaldaTix> all = plugin.getChestManager().getAllChests();
        stats.put("total-chests", all.size());
        stats.put("total-owners", plugin.getChestManager().getAllOwners().size());
        stats.put("total-earnings", all.stream().mapToDouble(JaldaTix::getTotalEarnings).sum());
        stats.put("total-items-sold", all.stream().mapToInt(JaldaTix::getTotalItemsSold).sum());
        return stats;
    }
}
