// Stand-in for org.bukkit.inventory.meta.ItemMeta: name, lore, persistent data, enchants and flags.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private PersistentDataContainer data = new PersistentDataContainer();
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

    public String getDisplayName() { return displayName; }
    public boolean hasDisplayName() { return displayName != null; }
    public void setDisplayName(String name) { this.displayName = name; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    /**
     * An empty list is kept as lore, so the meta no longer counts as empty; Bukkit stores an empty
     * lore as none.
     */
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // The restriction flag is ignored and any level is stored, and the result is true only for
        // a new enchantment; Bukkit also returns true when the level changes and, without the
        // flag, refuses a level outside the enchantment's range.
        return enchants.put(ench, level) == null;
    }

    public void addItemFlags(ItemFlag... add) { flags.addAll(List.of(add)); }

    public boolean isEmpty() {
        return displayName == null && lore == null && data.isEmpty() && enchants.isEmpty() && flags.isEmpty();
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta c = (ItemMeta) super.clone();
            c.lore = lore == null ? null : new ArrayList<>(lore);
            c.data = data.copy();
            c.enchants = new LinkedHashMap<>(enchants);
            c.flags = flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && o.getClass() == getClass() && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && data.equals(m.data) && enchants.equals(m.enchants) && flags.equals(m.flags);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, data, enchants, flags); }

    /**
     * The keys here ("name", "data", "flags") are not Bukkit's ("display-name", "ItemFlags" and so
     * on), so meta written by a real server is not read back by deserialize.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        if (displayName != null) m.put("name", displayName);
        if (lore != null) m.put("lore", new ArrayList<>(lore));
        if (!data.isEmpty()) m.put("data", data.serialize());
        if (!enchants.isEmpty()) {
            Map<String, Object> e = new LinkedHashMap<>();
            enchants.forEach((k, v) -> e.put(k.name(), v));
            m.put("enchants", e);
        }
        if (!flags.isEmpty()) m.put("flags", flags.stream().map(Enum::name).toList());
        return m;
    }

    @SuppressWarnings("unchecked")
    public static ItemMeta deserialize(ItemMeta meta, Map<?, ?> m) {
        meta.displayName = (String) m.get("name");
        if (m.get("lore") instanceof List<?> l) meta.lore = (List<String>) new ArrayList<>(l);
        if (m.get("data") instanceof Map<?, ?> d) meta.data = PersistentDataContainer.deserialize(d);
        if (m.get("enchants") instanceof Map<?, ?> e) {
            e.forEach((k, v) -> meta.enchants.put(Enchantment.valueOf(String.valueOf(k)), ((Number) v).intValue()));
        }
        if (m.get("flags") instanceof List<?> f) f.forEach(x -> meta.flags.add(ItemFlag.valueOf(String.valueOf(x))));
        return meta;
    }
}
