/*
 * Mutable state of one placed selling chest: its location, owner and tier, earnings and item
 * counters, a set of behaviour and admin flags, a map of coop members and a 54-slot virtual
 * storage inventory. Earnings enter through addEarnings, which feeds both the lifetime and the
 * session totals. Coop members, keyed by UUID, supply the percentage split and the access and
 * break rights that hasAccess and canBreak combine with ownership. Identity rests only on a random
 * chestId made at construction, so equals and hashCode ignore location and owner. Many setters
 * clamp their input to a floor, but the constructor's defaults are written straight to the fields.
 */
package com.jaldatix.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class JaldaTix {

    /**
     * Generated fresh by every constructor call and never reassigned, so two instances built for
     * the same block are still unequal.
     */
    private final UUID chestId;
    private Location   location;
    private UUID       ownerUUID;
    private ChestType  type;

    /**
     * Lifetime earnings; grown by addEarnings and compared against earningsCap.
     */
    private double  totalEarnings;
    /**
     * Earnings since the last resetSessionEarnings; grows in step with totalEarnings.
     */
    private double  sessionEarnings;
    private boolean active;
    private boolean hologramVisible;
    private boolean locked;
    private boolean paused;
    private boolean boostExempt;
    private boolean publicView;
    private boolean autoClearOnFull;
    private boolean ownerNotifications;
    private boolean coopNotifications;
    private double  customMultiplier;

    // 세금율
    private double taxRate;
    // 매입 간격 (초)
    private int sellInterval;
    // 수익 상한
    private double earningsCap;
    // 1회 최대 거래 개수
    private int maxSellPerCycle;

    /**
     * Time of the last sale, stored exactly as the caller passes it; apart from the zero set at
     * construction, the class never writes it itself.
     */
    private long lastSellTime;

    // 누적 통계
    private int totalItemsSold;
    private int totalItemsSucked;
    private int totalTransactions;

    // 닉네임 (커스텀 이름)
    private String nickname;

    private Inventory virtualInventory;
    /**
     * Keyed by member UUID, so each player appears at most once.
     */
    private final Map<UUID, CoopMember> coopMembers;

    // 어드민 추가 필드
    private final Set<String> adminLockedSettings;
    private boolean offlineSelling;
    private boolean chunkLoadRequired;
    private boolean particleEffects;
    private boolean soundEffects;
    private boolean maintenanceMode;
    private String filterMode;
    private boolean globalWipeImmunity;
    private String adminNotes;
    private String taxDestination;
    private double temporaryMultiplier;
    /**
     * Compared with System.currentTimeMillis, so it holds epoch milliseconds; the default 0 is
     * already in the past.
     */
    private long temporaryMultiplierExpiry;
    private double autoUpgradeThreshold;
    private int coopLimitOverride;
    private int hologramRefreshRate;
    private double minBalanceToSell;
    private double broadcastHugeSales;
    private String requiredPermission;
    private int storageMultiplier;
    private int analyticsLevel;
    private boolean expDrops;

    /**
     * Creates a chest with a fresh id, an empty coop map and a new storage inventory; sellInterval
     * starts at 60 and coopLimitOverride at 3.
     */
    public JaldaTix(Location location, UUID ownerUUID, ChestType type) {
        this.chestId            = UUID.randomUUID();
        this.location           = location;
        this.ownerUUID          = ownerUUID;
        this.type               = type;
        this.totalEarnings      = 0;
        this.sessionEarnings    = 0;
        this.active             = true;
        this.hologramVisible    = true;
        this.locked             = false;
        this.paused             = false;
        this.boostExempt        = false;
        this.publicView         = false;
        this.autoClearOnFull    = false;
        this.ownerNotifications = false;
        this.coopNotifications  = false;
        this.customMultiplier   = 0;
        this.taxRate            = 0;
        this.earningsCap        = 0;
        this.sellInterval       = 60;
        this.maxSellPerCycle    = 0;
        this.lastSellTime       = 0;
        this.totalItemsSold     = 0;
        this.totalItemsSucked   = 0;
        this.totalTransactions  = 0;
        this.nickname           = "";
        this.coopMembers        = new HashMap<>();
        // 54 slots is six rows; no inventory holder is attached, and the leading section-sign code
        // colours the title.
        this.virtualInventory   = Bukkit.createInventory(null, 54, "§8JaldaTix Storage");
        this.adminLockedSettings  = new HashSet<>();
        this.offlineSelling       = false;
        this.chunkLoadRequired    = true;
        this.particleEffects      = false;
        this.soundEffects         = false;
        this.maintenanceMode      = false;
        this.filterMode           = "BLACKLIST";
        this.globalWipeImmunity   = false;
        this.adminNotes           = "";
        this.taxDestination       = "SERVER";
        this.temporaryMultiplier  = 0;
        this.temporaryMultiplierExpiry = 0;
        this.autoUpgradeThreshold = 0;
        this.coopLimitOverride    = 3;
        this.hologramRefreshRate  = 20;
        this.minBalanceToSell     = 0;
        this.broadcastHugeSales   = 0;
        this.requiredPermission   = "";
        this.storageMultiplier    = 1;
        this.analyticsLevel       = 0;
        this.expDrops             = false;
    }

    // ─── 기본 정보 ────────────────────────────────────────────────

    public UUID getChestId() { return chestId; }

    public Location getLocation() { return location; }
    public void setLocation(Location loc) { this.location = loc; }

    public UUID getOwnerUUID() { return ownerUUID; }
    public void setOwnerUUID(UUID uuid) { this.ownerUUID = uuid; }

    public String getOwnerName() {
        // Looked up on every call rather than stored, so a renamed owner shows the current name; a
        // record without a name yields "Unknown".
        OfflinePlayer p = Bukkit.getOfflinePlayer(ownerUUID);
        return p.getName() != null ? p.getName() : "Unknown";
    }

    public ChestType getType() { return type; }
    public void setType(ChestType t) { this.type = t; }

    // ─── 수익 ─────────────────────────────────────────────────────

    public double getTotalEarnings() { return totalEarnings; }
    public void  setTotalEarnings(double e) { this.totalEarnings = e; }
    /**
     * Adds to both totals at once; e.g. session 40 and total 500 become 65 and 525 after adding
     * 25.
     */
    public void  addEarnings(double a) { this.totalEarnings += a; this.sessionEarnings += a; }

    public double getSessionEarnings() { return sessionEarnings; }
    /**
     * Only the session counter is cleared; the lifetime total stays, so the cap check still sees
     * it.
     */
    public void   resetSessionEarnings() { this.sessionEarnings = 0; }

    // ─── 상태 설정 ────────────────────────────────────────────────

    public boolean isActive() { return active; }
    public void setActive(boolean a) { this.active = a; }

    public boolean isHologramVisible() { return hologramVisible; }
    public void setHologramVisible(boolean v) { this.hologramVisible = v; }

    public boolean isLocked() { return locked; }
    public void setLocked(boolean l) { this.locked = l; }

    public boolean isPaused() { return paused; }
    public void setPaused(boolean p) { this.paused = p; }

    public boolean isBoostExempt() { return boostExempt; }
    public void setBoostExempt(boolean b) { this.boostExempt = b; }

    public boolean isPublicView() { return publicView; }
    public void setPublicView(boolean b) { this.publicView = b; }

    public boolean isAutoClearOnFull() { return autoClearOnFull; }
    public void setAutoClearOnFull(boolean b) { this.autoClearOnFull = b; }

    public boolean isOwnerNotifications() { return ownerNotifications; }
    public void setOwnerNotifications(boolean b) { this.ownerNotifications = b; }

    public boolean isCoopNotifications() { return coopNotifications; }
    public void setCoopNotifications(boolean b) { this.coopNotifications = b; }

    // ─── 배율 / 세금 / 상한 ────────────────────────────────────────

    public double getCustomMultiplier() { return customMultiplier; }
    public void   setCustomMultiplier(double m) { this.customMultiplier = m; }

    public double getTaxRate() { return taxRate; }
    public void   setTaxRate(double t) { this.taxRate = t; }

    public double getEarningsCap() { return earningsCap; }
    public void   setEarningsCap(double cap) { this.earningsCap = cap; }

    public int  getSellInterval() { return sellInterval; }
    /**
     * Floors at 10 seconds: setSellInterval(5) stores 10, while 30 stays 30.
     */
    public void setSellInterval(int seconds) { this.sellInterval = Math.max(10, seconds); }

    public int  getMaxSellPerCycle() { return maxSellPerCycle; }
    /**
     * Negative values become 0, the same value the constructor starts with.
     */
    public void setMaxSellPerCycle(int max) { this.maxSellPerCycle = Math.max(0, max); }

    // ─── 닉네임 ───────────────────────────────────────────────────

    public String getNickname() { return nickname; }

    /**
     * Null is stored as an empty string, which getDisplayName treats as having no nickname.
     */
    public void setNickname(String name) { this.nickname = name != null ? name : ""; }

    /** 닉네임 있으면 닉네임, 없으면 타입 이름 + " JaldaTix" 반환 */
    public String getDisplayName() {
        // The fallback uses the enum constant name, so a PREMIUM chest without a nickname shows
        // "PREMIUM JaldaTix", not the type's display name.
        return (nickname != null && !nickname.isEmpty()) ? nickname : type.name() + " JaldaTix";
    }

    // ─── 거래 통계 ────────────────────────────────────────────────

    public long getLastSellTime() { return lastSellTime; }

    public void setLastSellTime(long t) { this.lastSellTime = t; }

    public int  getTotalItemsSold() { return totalItemsSold; }
    /**
     * Counters accumulate the n passed in; e.g. adding 64 after an earlier 128 gives 192.
     */
    public void addItemsSold(int n) { this.totalItemsSold += n; }

    public int  getTotalItemsSucked() { return totalItemsSucked; }
    public void addItemsSucked(int n) { this.totalItemsSucked += n; }

    public int  getTotalTransactions() { return totalTransactions; }
    public void incrementTransactions() { this.totalTransactions++; }

    // ─── 인벤토리 ─────────────────────────────────────────────────

    public Inventory getVirtualInventory() { return virtualInventory; }
    /**
     * Replaces the storage wholesale; isInventoryFull and addItem then work on the new inventory.
     */
    public void setVirtualInventory(Inventory inv) { this.virtualInventory = inv; }

    /**
     * Full means no empty slot at all; partly filled stacks that could still take items do not
     * count as room.
     */
    public boolean isInventoryFull() { return virtualInventory.firstEmpty() == -1; }

    /**
     * Needs at least one empty slot, then adds a copy so the caller's stack object is not the one
     * stored. Returns true only when the whole amount fit; when some overflowed it returns false,
     * though the part that fit stays in the inventory.
     */
    public boolean addItem(ItemStack item) {
        if (isInventoryFull()) return false;
        HashMap<Integer, ItemStack> overflow = virtualInventory.addItem(item.clone());
        return overflow.isEmpty();
    }

    // ─── 코옵 ─────────────────────────────────────────────────────

    public Map<UUID, CoopMember> getCoopMembers() { return coopMembers; }

    /**
     * Replaces any existing entry for the same UUID with a new member, which resets its earned
     * total to zero and both permissions to off; the name comes from the offline-player lookup.
     */
    public void addCoopMember(UUID uuid, double pct) {
        coopMembers.put(uuid, new CoopMember(uuid, pct));
    }

    public void removeCoopMember(UUID uuid) { coopMembers.remove(uuid); }

    public boolean isCoopMember(UUID uuid) { return coopMembers.containsKey(uuid); }

    /**
     * A non-member reads as 0.0 rather than failing.
     */
    public double getCoopPercentage(UUID uuid) {
        CoopMember m = coopMembers.get(uuid);
        return m != null ? m.getPercentage() : 0.0;
    }

    /**
     * Does nothing for a UUID that is not a member; setCoopAccess and setCoopBreak follow the same
     * rule.
     */
    public void setCoopPercentage(UUID uuid, double pct) {
        CoopMember m = coopMembers.get(uuid);
        if (m != null) m.setPercentage(pct);
    }

    /**
     * Membership alone is not enough: the member's access flag must also be on.
     */
    public boolean hasCoopAccess(UUID uuid) {
        CoopMember m = coopMembers.get(uuid);
        return m != null && m.hasAccessPermission();
    }

    public boolean hasCoopBreak(UUID uuid) {
        CoopMember m = coopMembers.get(uuid);
        return m != null && m.hasBreakPermission();
    }

    public void setCoopAccess(UUID uuid, boolean b) {
        CoopMember m = coopMembers.get(uuid);
        if (m != null) m.setAccessPermission(b);
    }

    public void setCoopBreak(UUID uuid, boolean b) {
        CoopMember m = coopMembers.get(uuid);
        if (m != null) m.setBreakPermission(b);
    }

    /**
     * Sums every member's share; e.g. members at 20 and 15 give 35.
     */
    public double getTotalCoopPercentage() {
        return coopMembers.values().stream().mapToDouble(CoopMember::getPercentage).sum();
    }

    /**
     * The owner keeps whatever the members do not take; with members at 20 and 15 the owner keeps
     * 65.
     */
    public double getOwnerPercentage() { return 100.0 - getTotalCoopPercentage(); }

    public boolean hasAccess(UUID uuid) {
        // Viewing is granted to the owner, to everyone while publicView is on, or to a member with
        // the access flag.
        return ownerUUID.equals(uuid) || publicView || hasCoopAccess(uuid);
    }

    public boolean canBreak(UUID uuid) {
        // Stricter than hasAccess: publicView does not count, so only the owner or a member with
        // the break flag may break.
        return ownerUUID.equals(uuid) || hasCoopBreak(uuid);
    }

    // ─── 초기화 ───────────────────────────────────────────────────

    public void resetStatistics() {
        // Clears earnings and item counters but leaves lastSellTime, settings, coop members and
        // their earned totals alone; resetCoopEarnings handles the members' totals.
        totalEarnings = 0; sessionEarnings = 0;
        totalItemsSold = 0; totalItemsSucked = 0; totalTransactions = 0;
    }

    public void resetCoopEarnings() {
        // Zeroes each member's earned total while keeping their shares and permissions.
        coopMembers.values().forEach(m -> m.setTotalEarned(0));
    }

    // ─── 유틸 ─────────────────────────────────────────────────────

    public String getLocationString() {
        // A location whose world is missing reports "Unknown" instead of coordinates.
        if (location.getWorld() == null) return "Unknown";
        // Formats the world name and block coordinates; e.g. a chest at 10.7, 64, -5.2 in "world"
        // gives "world, 10, 64, -6", because block coordinates round down.
        return location.getWorld().getName() + ", "
            + location.getBlockX() + ", "
            + location.getBlockY() + ", "
            + location.getBlockZ();
    }

    public boolean isEarningsCapReached() {
        // A cap of 0 or less means no cap; with a cap of 1000, totals of 999 and 1000 give false
        // and true.
        return earningsCap > 0 && totalEarnings >= earningsCap;
    }

    // ─── 어드민 추가 필드 Getter/Setter ──────────────────────────

    public Set<String> getAdminLockedSettings() { return adminLockedSettings; }
    public boolean isAdminLocked(String setting) { return adminLockedSettings.contains(setting); }
    public void setAdminLocked(String setting, boolean locked) {
        // Passing true adds the setting name and false removes it; removing a name that is not
        // there changes nothing.
        if (locked) adminLockedSettings.add(setting);
        else        adminLockedSettings.remove(setting);
    }

    public boolean isOfflineSelling() { return offlineSelling; }
    public void setOfflineSelling(boolean b) { this.offlineSelling = b; }

    public boolean isChunkLoadRequired() { return chunkLoadRequired; }
    public void setChunkLoadRequired(boolean b) { this.chunkLoadRequired = b; }

    public boolean isParticleEffects() { return particleEffects; }
    public void setParticleEffects(boolean b) { this.particleEffects = b; }

    public boolean isSoundEffects() { return soundEffects; }
    public void setSoundEffects(boolean b) { this.soundEffects = b; }

    public boolean isMaintenanceMode() { return maintenanceMode; }
    public void setMaintenanceMode(boolean b) { this.maintenanceMode = b; }

    public String getFilterMode() { return filterMode; }
    /**
     * Stored as given; the constructor's default is BLACKLIST.
     */
    public void setFilterMode(String mode) { this.filterMode = mode; }

    public boolean isGlobalWipeImmunity() { return globalWipeImmunity; }
    public void setGlobalWipeImmunity(boolean b) { this.globalWipeImmunity = b; }

    public String getAdminNotes() { return adminNotes; }
    /**
     * Null becomes an empty string; setRequiredPermission does the same.
     */
    public void setAdminNotes(String notes) { this.adminNotes = notes != null ? notes : ""; }

    public String getTaxDestination() { return taxDestination; }
    /**
     * Stored as given; the default is SERVER.
     */
    public void setTaxDestination(String dest) { this.taxDestination = dest; }

    public double getTemporaryMultiplier() { return temporaryMultiplier; }
    public void setTemporaryMultiplier(double m) { this.temporaryMultiplier = m; }

    public long getTemporaryMultiplierExpiry() { return temporaryMultiplierExpiry; }
    public void setTemporaryMultiplierExpiry(long expiry) { this.temporaryMultiplierExpiry = expiry; }

    public boolean hasActiveTempMultiplier() {
        // Needs both a positive multiplier and an expiry still in the future; e.g. 2.0 with an
        // expiry 60000 ms ahead is active, while a multiplier of 0 never is.
        return temporaryMultiplier > 0 && System.currentTimeMillis() < temporaryMultiplierExpiry;
    }

    public double getAutoUpgradeThreshold() { return autoUpgradeThreshold; }
    /**
     * Negatives become 0 here, and likewise for the coop limit, minimum balance, broadcast
     * threshold and analytics level.
     */
    public void setAutoUpgradeThreshold(double t) { this.autoUpgradeThreshold = Math.max(0, t); }

    public int getCoopLimitOverride() { return coopLimitOverride; }
    public void setCoopLimitOverride(int l) { this.coopLimitOverride = Math.max(0, l); }

    public int getHologramRefreshRate() { return hologramRefreshRate; }
    /**
     * A refresh rate of 0 or less is stored as 1.
     */
    public void setHologramRefreshRate(int r) { this.hologramRefreshRate = Math.max(1, r); }

    public double getMinBalanceToSell() { return minBalanceToSell; }
    public void setMinBalanceToSell(double m) { this.minBalanceToSell = Math.max(0, m); }

    public double getBroadcastHugeSales() { return broadcastHugeSales; }
    public void setBroadcastHugeSales(double b) { this.broadcastHugeSales = Math.max(0, b); }

    public String getRequiredPermission() { return requiredPermission; }
    public void setRequiredPermission(String p) { this.requiredPermission = p != null ? p : ""; }

    public int getStorageMultiplier() { return storageMultiplier; }
    /**
     * 0 or less becomes 1, matching the default of one.
     */
    public void setStorageMultiplier(int m) { this.storageMultiplier = Math.max(1, m); }

    public int getAnalyticsLevel() { return analyticsLevel; }
    public void setAnalyticsLevel(int l) { this.analyticsLevel = Math.max(0, l); }

    public boolean isExpDrops() { return expDrops; }
    public void setExpDrops(boolean b) { this.expDrops = b; }

    // ─── equals / hashCode ────────────────────────────────────────

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Pattern-matching instanceof rejects null and other types before binding other.
        if (!(o instanceof JaldaTix other)) return false;
        // Compares only the random chestId, so two chests with identical settings and location are
        // still different.
        return chestId.equals(other.chestId);
    }

    /**
     * Hashes the same chestId that equals compares, keeping the two consistent for use as map keys
     * or set members.
     */
    @Override
    public int hashCode() { return chestId.hashCode(); }
}
