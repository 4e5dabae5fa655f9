/*
 * Prices items for sell chests from the EconomyShopGUI sell price for the player. That price is
 * scaled by the chest's multiplier and cut by its tax rate, and -1 means the item can't be sold.
 * calculatePrice calls getBasePrice and then getMultiplier. updateAfterSell reports sold amounts
 * to EconomyShopGUI's dynamic pricing.
 */
package com.jaldatix.managers;

import com.jaldatix.JaldaTixPlugin;
import com.jaldatix.data.ChestType;
import com.jaldatix.data.JaldaTix;

import java.util.Map;
import java.util.Optional;

import me.gypopo.economyshopgui.api.EconomyShopGUIHook;
import me.gypopo.economyshopgui.api.objects.SellPrice;
import me.gypopo.economyshopgui.objects.ShopItem;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;

public class PriceManager {

    private final JaldaTixPlugin plugin;

    public PriceManager(JaldaTixPlugin plugin) {
        this.plugin = plugin;
    }

    public void reload() {}

    /**
     * Returns -1 for null or air, no price, an empty price map, no positive value, or any
     * exception. Which positive value counts as first depends on the iteration order of the map
     * SellPrice returns.
     */
    public double getBasePrice(ItemStack item, OfflinePlayer player) {
        if (item == null || item.getType().isAir()) return -1;
        try {
            Optional<SellPrice> opt = EconomyShopGUIHook.getSellPrice(player, item);
            if (opt.isEmpty()) return -1;
            SellPrice price = opt.get();
            Map<?, Double> prices = price.getPrices();
            if (prices == null || prices.isEmpty()) return -1;

            // Take the first positive price
            for (Double val : prices.values()) {
                if (val > 0) return val;
            }
            return -1;
        } catch (Exception e) {
            plugin.getLogger().warning("EconomyShopGUI price error for " + item.getType().name() + ": " + e.getMessage());
            return -1;
        }
    }

    /**
     * Example: base 10 on an unboosted PREMIUM chest gives 10*2.0 = 20; a tax rate of 15 takes
     * 20*0.15 = 3, giving 17. A tax rate above 100 would go negative and is clamped to 0.
     */
    public double calculatePrice(ItemStack item, JaldaTix chest, OfflinePlayer player) {
        double basePrice = getBasePrice(item, player);
        if (basePrice <= 0) return -1;

        double multiplier = getMultiplier(chest);
        double finalPrice = basePrice * multiplier;

        if (chest.getTaxRate() > 0) {
            finalPrice -= finalPrice * (chest.getTaxRate() / 100.0);
        }

        return Math.max(0, finalPrice);
    }

    /**
     * Boost doubles the multiplier, unless the chest is boost exempt. A custom multiplier above 0
     * takes the place of the type's; without one this table must match the overload below and the
     * lore in JaldaTixItem.
     */
    public double getMultiplier(JaldaTix chest) {
        boolean boosted = plugin.getBoostManager().isBoostActive() && !chest.isBoostExempt();
        if (chest.getCustomMultiplier() > 0) {
            return boosted ? chest.getCustomMultiplier() * 2 : chest.getCustomMultiplier();
        }
        if (chest.getType() == ChestType.PREMIUM) {
            return boosted ? 4.0 : 2.0;
        }
        return boosted ? 2.0 : 1.0;
    }

    /**
     * Same table as the chest overload, but with no custom multiplier and no exemption check.
     */
    public double getMultiplier(ChestType type, boolean boosted) {
        if (type == ChestType.PREMIUM) return boosted ? 4.0 : 2.0;
        return boosted ? 2.0 : 1.0;
    }

    /**
     * Only items with dynamic pricing are reported; every exception is swallowed, so callers never
     * see one.
     */
    public void updateAfterSell(ItemStack item, int amount) {
        try {
            ShopItem shopItem = EconomyShopGUIHook.getShopItem(item);
            if (shopItem != null && shopItem.isDynamicPricing()) {
                EconomyShopGUIHook.sellItem(shopItem, amount);
            }
        } catch (Exception ignored) {}
    }
}
