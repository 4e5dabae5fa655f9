// Stand-in for org.bukkit.configuration.ConfigurationSection: values under dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;

/**
 * A plain class with no defaults section, where Bukkit's ConfigurationSection is an interface
 * whose getters also consult defaults.
 */
public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return map.get(path);
        return map.get(path.substring(0, dot)) instanceof ConfigurationSection s ? s.get(path.substring(dot + 1)) : null;
    }

    /** A null value removes the path; a map becomes a section. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            ConfigurationSection s = getConfigurationSection(head);
            if (s == null) {
                if (value == null) return;
                s = new ConfigurationSection();
                map.put(head, s);
            }
            s.set(path.substring(dot + 1), value);
            return;
        }
        if (value == null) map.remove(path);
        else if (value instanceof Map<?, ?> m) {
            ConfigurationSection s = new ConfigurationSection();
            m.forEach((k, v) -> s.set(String.valueOf(k), v));
            map.put(path, s);
        } else map.put(path, value);
    }

    /**
     * The deep flag is ignored, so only top-level keys come back, where Bukkit with deep true also
     * lists nested paths.
     */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object v = get(path);
        return v == null || v instanceof ConfigurationSection ? def : String.valueOf(v);
    }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public double getDouble(String path) { return getDouble(path, 0); }
    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    public Location getLocation(String path) { return get(path) instanceof Location l ? l : null; }
    public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }

    /** Never null: a missing list is an empty one. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) l.forEach(o -> { if (o != null) out.add(String.valueOf(o)); });
        return out;
    }
}
