// Stand-in for org.bukkit.OfflinePlayer: a player who may or may not be online.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
    boolean hasPlayedBefore();
    boolean isOnline();
}
