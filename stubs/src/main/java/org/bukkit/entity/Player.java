// Stand-in for org.bukkit.entity.Player: an online player driven from the stand-in console.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final String name;
    private final UUID id;
    private final boolean op;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private Inventory open;
    private boolean sneaking;
    private boolean online = true;
    private Block target;

    public Player(String name, UUID id, boolean op, Location location) {
        super(location);
        this.name = name; this.id = id; this.op = op;
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return id; }
    public boolean hasPlayedBefore() { return Bukkit.getServer().hasPlayed(id); }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }

    public void sendMessage(String message) { Bukkit.getServer().print("[to " + name + "] " + message); }

    /** A node set with perm wins, even for an op; else an op has every node; else the plugin.yml default. */
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        if (set != null) return set;
        // Here an op passes every node not set with setPermission, where in Bukkit an op still
        // fails a node whose default is false.
        if (op) return true;
        String def = Bukkit.getPluginManager().getPermissionDefault(node);
        return def != null && (def.equalsIgnoreCase("true") || def.equalsIgnoreCase("not op"));
    }

    public void setPermission(String node, boolean value) { permissions.put(node, value); }

    public PlayerInventory getInventory() { return inventory; }

    public InventoryView getOpenInventory() { return new InventoryView(open); }

    public InventoryView openInventory(Inventory inv) {
        if (open != null) closeInventory();
        open = inv;
        return getOpenInventory();
    }

    public void closeInventory() {
        if (open == null) return;
        open = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this));
    }

    /**
     * Plays nothing here.
     */
    public void playSound(Location loc, Sound sound, float volume, float pitch) {}

    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    /**
     * The distance is ignored: this returns whatever setTargetBlock stored, where Bukkit
     * ray-traces up to that distance.
     */
    public Block getTargetBlockExact(int maxDistance) { return target; }
    public void setTargetBlock(Block target) { this.target = target; }
}
