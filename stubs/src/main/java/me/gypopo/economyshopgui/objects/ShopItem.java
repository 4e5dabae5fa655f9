// Stand-in for EconomyShopGUI's ShopItem: a listed material and whether its price is dynamic.
package me.gypopo.economyshopgui.objects;

import org.bukkit.Material;

public class ShopItem {
    private final Material material;
    private final boolean dynamic;

    public ShopItem(Material material, boolean dynamic) { this.material = material; this.dynamic = dynamic; }

    public Material getMaterial() { return material; }
    public boolean isDynamicPricing() { return dynamic; }
}
