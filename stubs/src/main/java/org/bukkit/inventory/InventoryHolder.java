// Stand-in for org.bukkit.inventory.InventoryHolder: what an inventory may belong to (the plugin passes null).
package org.bukkit.inventory;

public interface InventoryHolder {}
