// Stand-in for EconomyShopGUI's API hook: prices from the stand-in shop's prices.yml.
package me.gypopo.economyshopgui.api;

import java.util.Map;
import java.util.Optional;

import me.gypopo.economyshopgui.EconomyShopGUI;
import me.gypopo.economyshopgui.api.objects.SellPrice;
import me.gypopo.economyshopgui.objects.ShopItem;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;

public final class EconomyShopGUIHook {
    private EconomyShopGUIHook() {}

    /** The price of one item times the amount; empty for a material the shop does not list. */
    public static Optional<SellPrice> getSellPrice(OfflinePlayer player, ItemStack item) {
        Double price = EconomyShopGUI.get().getPrice(item.getType());
        return price == null ? Optional.empty() : Optional.of(new SellPrice(Map.of("VAULT", price * item.getAmount())));
    }

    public static ShopItem getShopItem(ItemStack item) {
        EconomyShopGUI shop = EconomyShopGUI.get();
        return shop.getPrice(item.getType()) == null ? null : new ShopItem(item.getType(), shop.isDynamic(item.getType()));
    }

    public static void sellItem(ShopItem item, int amount) { EconomyShopGUI.get().addSold(item.getMaterial(), amount); }
}
