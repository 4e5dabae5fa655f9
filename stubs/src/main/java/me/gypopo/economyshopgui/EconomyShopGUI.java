// Stand-in for the EconomyShopGUI plugin: sell prices read from plugins/EconomyShopGUI/prices.yml when it enables.
package me.gypopo.economyshopgui;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class EconomyShopGUI extends JavaPlugin {
    private static EconomyShopGUI instance;
    private final Map<Material, Double> prices = new LinkedHashMap<>();
    private final Set<Material> dynamic = new TreeSet<>();
    private final Map<Material, Integer> sold = new LinkedHashMap<>();

    public static EconomyShopGUI get() { return instance; }

    /** prices.yml: "MATERIAL: price of one item", and an optional "dynamic: [MATERIAL, ...]". */
    @Override
    public void onEnable() {
        instance = this;
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "prices.yml"));
        for (String key : yml.getKeys(false)) {
            if (key.equals("dynamic")) yml.getStringList(key).forEach(m -> dynamic.add(Material.valueOf(m)));
            else prices.put(Material.valueOf(key), yml.getDouble(key));
        }
    }

    public Double getPrice(Material m) { return prices.get(m); }
    public boolean isDynamic(Material m) { return dynamic.contains(m); }
    /**
     * Sales are only counted here and getPrice never changes, whereas EconomyShopGUI's dynamic
     * pricing moves a price as items sell.
     */
    public void addSold(Material m, int amount) { sold.merge(m, amount, Integer::sum); }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        prices.forEach((m, p) -> sb.append(m).append(" ").append(p).append(isDynamic(m) ? " dynamic" : "")
                .append(" sold ").append(sold.getOrDefault(m, 0)).append('\n'));
        return sb.toString().trim();
    }
}
