// Stand-in for org.bukkit.persistence.PersistentDataType: the value kinds the plugin stores.
package org.bukkit.persistence;

/**
 * Only BYTE and STRING exist; Bukkit defines many more types.
 */
public final class PersistentDataType<P, C> {
    public static final PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>(Byte.class, "byte");
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class, "string");

    private final Class<C> type;
    private final String tag;

    private PersistentDataType(Class<C> type, String tag) { this.type = type; this.tag = tag; }

    Class<C> getComplexType() { return type; }
    String tag() { return tag; }
    static PersistentDataType<?, ?> byTag(String tag) { return tag.equals("byte") ? BYTE : STRING; }
}
