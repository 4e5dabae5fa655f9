// Stand-in for org.bukkit.inventory.ItemStack: material, amount and meta; written to YAML as a map.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {
    public static final int MAX_STACK = 64;

    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }

    /** A copy, as in Bukkit: changes reach the stack only through setItemMeta. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        if (meta != null) return meta.clone();
        return type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    /**
     * Always true and stores any meta, where Bukkit refuses a meta the material cannot hold.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(normal(meta), normal(other.meta));
    }

    private static ItemMeta normal(ItemMeta m) { return m == null || m.isEmpty() ? null : m; }

    @Override
    public ItemStack clone() {
        ItemStack c = new ItemStack(type, amount);
        c.setItemMeta(meta);
        return c;
    }

    @Override
    public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }

    @Override
    public int hashCode() { return Objects.hash(type, amount, normal(meta)); }

    @Override
    public String toString() { return type + " x" + amount; }

    public Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type.name());
        m.put("amount", amount);
        if (hasItemMeta()) m.put("meta", meta.serialize());
        return m;
    }

    public static ItemStack deserialize(Map<?, ?> m) {
        // The amount must be present here; Bukkit's serialize leaves out an amount of 1, and its
        // deserialize reads a missing amount as 1.
        ItemStack s = new ItemStack(Material.valueOf(String.valueOf(m.get("type"))), ((Number) m.get("amount")).intValue());
        if (m.get("meta") instanceof Map<?, ?> meta) s.setItemMeta(ItemMeta.deserialize(s.getItemMeta(), meta));
        return s;
    }
}
