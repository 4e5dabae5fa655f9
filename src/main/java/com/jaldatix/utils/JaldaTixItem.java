/*
 * Builds and recognizes sell chest items. create sets a name and lore, tags the item with a marker
 * byte and the type name, and adds a hidden enchant. isJaldaTix checks for the marker, and getType
 * reads the type back with NORMAL as the fallback. init must run before the other methods, because
 * they read the keys it sets.
 */
package com.jaldatix.utils;

import com.jaldatix.data.ChestType;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public class JaldaTixItem {

    /**
     * Static keys that stay null until init runs.
     */
    private static NamespacedKey JALDATIX_KEY;
    private static NamespacedKey TYPE_KEY;

    public static void init(Plugin plugin) {
        JALDATIX_KEY = new NamespacedKey(plugin, "jaldatix");
        TYPE_KEY = new NamespacedKey(plugin, "jaldatix_type");
    }

    public static ItemStack create(ChestType type) {
        // PREMIUM gives an ender chest, and every other type a plain chest.
        Material mat = type == ChestType.PREMIUM ? Material.ENDER_CHEST : Material.CHEST;
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // Without meta the item gets no tags, so isJaldaTix will reject it.
        if (meta == null) return item;

        String name, mult, boostMult;

        // These lore multipliers match PriceManager.getMultiplier(ChestType, boolean): 2x and 4x
        // for PREMIUM, 1x and 2x otherwise. Custom chest multipliers are never shown here.
        if (type == ChestType.PREMIUM) {
            name = "§d§lPREMIUM Sell Chest";
            mult = "2x";
            boostMult = "4x";
        } else {
            name = "§a§lNORMAL Sell Chest";
            mult = "1x";
            boostMult = "2x";
        }

        meta.setDisplayName(name);
        meta.setLore(Arrays.asList(
                "",
                "§6§l✦ SELL CHEST ✦",
                "",
                "§7Sells at §e" + mult + " §7EconomyShopGUI price",
                "§7During boost: §6" + boostMult + " §7price",
                "",
                "§7Features:",
                "§8• §fAuto-collects items (8x8 area)",
                "§8• §fAuto-sells every second",
                "§8• §fItems not in shop stay in chest",
                "§8• §fHologram display",
                "§8• §fCo-op profit sharing",
                "",
                "§ePlace this chest to activate!",
                "",
                "§8Type: " + type.name()
        ));

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // This byte is the marker isJaldaTix tests for. The type string is read back by getType.
        pdc.set(JALDATIX_KEY, PersistentDataType.BYTE, (byte) 1);
        pdc.set(TYPE_KEY, PersistentDataType.STRING, type.name());

        // Unbreaking plus HIDE_ENCHANTS gives the item an enchant glint without showing an enchant
        // line in its tooltip.
        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Sets the amount on a single built item; the amount is not checked against any range.
     */
    public static ItemStack create(ChestType type, int amount) {
        ItemStack item = create(type);
        item.setAmount(amount);
        return item;
    }

    /**
     * Only the marker key is tested, not the name or lore, so a renamed chest still counts and a
     * copied name without the tag does not.
     */
    public static boolean isJaldaTix(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        return meta.getPersistentDataContainer().has(JALDATIX_KEY, PersistentDataType.BYTE);
    }

    /**
     * Returns null for items that aren't sell chests. NORMAL is returned when the type string is
     * missing or isn't a ChestType name, e.g. "GOLD" makes valueOf throw and falls back to NORMAL.
     */
    public static ChestType getType(ItemStack item) {
        if (!isJaldaTix(item)) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return ChestType.NORMAL;
        String type = meta.getPersistentDataContainer().get(TYPE_KEY, PersistentDataType.STRING);
        if (type == null) return ChestType.NORMAL;
        try {
            return ChestType.valueOf(type);
        } catch (Exception e) {
            return ChestType.NORMAL;
        }
    }
}
