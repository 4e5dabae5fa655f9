// Stand-in for EconomyShopGUI's SellPrice: the sell price of a stack, by currency.
package me.gypopo.economyshopgui.api.objects;

import java.util.Map;

public class SellPrice {
    private final Map<String, Double> prices;

    public SellPrice(Map<String, Double> prices) { this.prices = prices; }

    public Map<String, Double> getPrices() { return prices; }
}
