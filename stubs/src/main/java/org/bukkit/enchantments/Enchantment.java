// Stand-in for org.bukkit.enchantments.Enchantment: the enchantments the plugin names.
package org.bukkit.enchantments;

public enum Enchantment { UNBREAKING }
