// Stand-in for org.bukkit.persistence.PersistentDataContainer: typed values under plugin keys.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();
    private final Map<NamespacedKey, PersistentDataType<?, ?>> types = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, value);
        types.put(key, type);
    }

    /**
     * Returns null when the key holds a value of another type, where Bukkit throws
     * IllegalArgumentException; has compares the type object itself rather than checking that the
     * stored value converts.
     */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        return has(key, type) ? type.getComplexType().cast(values.get(key)) : null;
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return types.get(key) == type; }

    public boolean isEmpty() { return values.isEmpty(); }

    public PersistentDataContainer copy() {
        PersistentDataContainer c = new PersistentDataContainer();
        c.values.putAll(values);
        c.types.putAll(types);
        return c;
    }

    @Override
    public boolean equals(Object o) { return o instanceof PersistentDataContainer c && values.equals(c.values) && types.equals(c.types); }

    @Override
    public int hashCode() { return values.hashCode(); }

    /** Each value is written with its kind ("byte:1", "string:NORMAL") so it reads back as the same type. */
    public Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        values.forEach((k, v) -> m.put(k.toString(), types.get(k).tag() + ":" + v));
        return m;
    }

    public static PersistentDataContainer deserialize(Map<?, ?> m) {
        PersistentDataContainer c = new PersistentDataContainer();
        m.forEach((k, v) -> {
            String s = String.valueOf(v);
            PersistentDataType<?, ?> type = PersistentDataType.byTag(s.substring(0, s.indexOf(':')));
            String raw = s.substring(s.indexOf(':') + 1);
            NamespacedKey key = NamespacedKey.fromString(String.valueOf(k));
            c.values.put(key, type == PersistentDataType.BYTE ? (Object) Byte.valueOf(raw) : raw);
            c.types.put(key, type);
        });
        return c;
    }
}
