// Stand-in for org.bukkit.inventory.EquipmentSlot: the main hand, where the stand-in console clicks from.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND }
