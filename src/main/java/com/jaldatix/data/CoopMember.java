/*
 * Holds one coop participant of a chest: the player's UUID and name, a share percentage, a running
 * total of earnings paid out, and two permission flags for opening the GUI and breaking the chest.
 * Both flags start off and the earned total starts at zero in either constructor. The name comes
 * either from the caller or from the server's offline-player record.
 */
package com.jaldatix.data;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class CoopMember {
    
    private UUID uuid;
    private String playerName;
    private double percentage;
    private double totalEarned;
    private boolean accessPermission; // Can access GUI
    private boolean breakPermission;  // Can break chest
    
    public CoopMember(UUID uuid, String playerName, double percentage) {
        this.uuid = uuid;
        // A null name is stored as "Unknown", so a freshly built member never starts with a null
        // name.
        this.playerName = playerName != null ? playerName : "Unknown";
        this.percentage = percentage;
        this.totalEarned = 0.0;
        this.accessPermission = false;
        this.breakPermission = false;
    }
    
    public CoopMember(UUID uuid, double percentage) {
        this.uuid = uuid;
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
        // The name is resolved from the server's offline-player record; when that record carries
        // no name, "Unknown" is used.
        this.playerName = offlinePlayer.getName() != null ? offlinePlayer.getName() : "Unknown";
        this.percentage = percentage;
        this.totalEarned = 0.0;
        this.accessPermission = false;
        this.breakPermission = false;
    }
    
    public UUID getUuid() {
        return uuid;
    }
    
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }
    
    public String getPlayerName() {
        return playerName;
    }
    
    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }
    
    public double getPercentage() {
        return percentage;
    }
    
    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }
    
    public double getTotalEarned() {
        return totalEarned;
    }
    
    public void setTotalEarned(double totalEarned) {
        this.totalEarned = totalEarned;
    }
    
    /**
     * Accumulates rather than replaces; e.g. adding 12.5 and then 7.5 raises the total by 20.0.
     */
    public void addEarnings(double amount) {
        this.totalEarned += amount;
    }
    
    public boolean hasAccessPermission() {
        return accessPermission;
    }
    
    public void setAccessPermission(boolean accessPermission) {
        this.accessPermission = accessPermission;
    }
    
    public boolean hasBreakPermission() {
        return breakPermission;
    }
    
    public void setBreakPermission(boolean breakPermission) {
        this.breakPermission = breakPermission;
    }
}
