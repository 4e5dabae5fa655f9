// Stand-in for org.bukkit.NamespacedKey: a plugin-scoped key, "namespace:key".
package org.bukkit;

import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(Plugin plugin, String key) { this(plugin.getName().toLowerCase(), key.toLowerCase()); }

    /**
     * A string without ':' throws here, whereas Bukkit reads it as a key in the minecraft
     * namespace.
     */
    public static NamespacedKey fromString(String s) {
        int i = s.indexOf(':');
        return new NamespacedKey(s.substring(0, i), s.substring(i + 1));
    }

    @Override
    public String toString() { return namespace + ":" + key; }
}
