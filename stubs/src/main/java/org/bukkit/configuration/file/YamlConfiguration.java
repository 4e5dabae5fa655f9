// Stand-in for org.bukkit.configuration.file.YamlConfiguration: YAML through SnakeYAML, with Location and
// ItemStack written as maps tagged "==" and read back as objects.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private static final String LOCATION = "org.bukkit.Location";
    private static final String ITEM = "org.bukkit.inventory.ItemStack";

    /** A missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        if (!file.exists()) return c;
        try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            // A root that is not a map gives an empty configuration silently here, where Bukkit
            // logs it as a load error.
            if (new Yaml().load(r) instanceof Map<?, ?> root) root.forEach((k, v) -> c.map.put(String.valueOf(k), read(v)));
        } catch (Exception e) {
            org.bukkit.Bukkit.getServer().print("[error] Cannot load " + file + ": " + e.getMessage());
        }
        return c;
    }

    private static Object read(Object v) {
        if (v instanceof Map<?, ?> m) {
            // Only these two tags become objects again; any other map, tagged or not, becomes a
            // section, unlike Bukkit, which restores every registered serializable class.
            if (LOCATION.equals(m.get("=="))) return Location.deserialize(m);
            if (ITEM.equals(m.get("=="))) return ItemStack.deserialize(m);
            ConfigurationSection s = new ConfigurationSection();
            m.forEach((k, x) -> s.set(String.valueOf(k), read(x)));
            return s;
        }
        if (v instanceof List<?> l) {
            List<Object> out = new ArrayList<>();
            l.forEach(x -> out.add(read(x)));
            return out;
        }
        return v;
    }

    private static Object write(Object v) {
        Map<String, Object> tagged = new LinkedHashMap<>();
        if (v instanceof ConfigurationSection s) {
            s.getKeys(false).forEach(k -> tagged.put(k, write(s.get(k))));
            return tagged;
        }
        if (v instanceof Location l) {
            tagged.put("==", LOCATION);
            tagged.putAll(l.serialize());
            return tagged;
        }
        if (v instanceof ItemStack i) {
            tagged.put("==", ITEM);
            tagged.putAll(i.serialize());
            return tagged;
        }
        if (v instanceof List<?> l) return l.stream().map(YamlConfiguration::write).toList();
        return v;
    }

    private String saveToString() {
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(o).dump(write(this));
    }

    @Override
    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
