/*
 * Reads plugin settings from the plugin's configuration. Each getter falls back to a built-in
 * default when its key is absent, and text values have & colour codes turned into the § codes used
 * by chat. Messages live under the messages section: getMessage puts the prefix in front and
 * getRawMessage does not.
 */
package com.jaldatix.managers;

import com.jaldatix.JaldaTixPlugin;
import com.jaldatix.data.ChestType;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final JaldaTixPlugin plugin;
    private FileConfiguration config;

    public ConfigManager(JaldaTixPlugin plugin) {
        this.plugin = plugin;
        // The reference must be replaced after every reload, because reloadConfig makes getConfig
        // return a new object.
        this.config = plugin.getConfig();
    }

    public void reload() {
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }

    public String getPrefix() {
        return colorize(config.getString("general.prefix", "&6[JaldaTix] &r"));
    }

    public int getSellInterval() {
        return config.getInt("general.sell-interval", 1);
    }

    public int getMaxChests(ChestType type) {
        // The key uses the lower-cased enum name, such as general.max-chests-per-player.premium;
        // ChestManager reads a value of zero or less as no limit.
        return config.getInt("general.max-chests-per-player."
                + type.name().toLowerCase(), 10);
    }

    public int getHologramResetInterval() {
        return config.getInt("general.hologram-reset-interval", 10);
    }

    public String getChestDisplayName(ChestType type) {
        return colorize(config.getString(
                "chest-types." + type.name().toLowerCase() + ".display-name",
                type.getDisplayName()
        ));
    }

    public boolean isHologramsEnabled() {
        return config.getBoolean("holograms.enabled", true);
    }

    public double getHologramHeight() {
        return config.getDouble("holograms.height-offset", 1.5);
    }

    public int getMaxCoopMembers() {
        return config.getInt("coop.max-members", 3);
    }

    public double getDefaultCoopPercentage() {
        return config.getDouble("coop.default-percentage", 10.0);
    }

    public double getOwnerMinPercentage() {
        return config.getDouble("coop.owner-minimum-percentage", 10.0);
    }
    // Suction settings
    public int getSuctionRadiusX() {
        return config.getInt("suction.radius-x", 4);
    }

    public int getSuctionRadiusZ() {
        return config.getInt("suction.radius-z", 4);
    }

    public int getSuctionHeight() {
        return config.getInt("suction.height", 4);
    }

    /**
     * Get a message from config with prefix
     */
    public String getMessage(String key) {
        // A missing key yields a visible placeholder text naming the key instead of null.
        String msg = config.getString("messages." + key, "Message not found: " + key);
        return getPrefix() + colorize(msg);
    }

    /**
     * Get raw message without prefix
     */
    public String getRawMessage(String key) {
        // A missing key yields an empty string.
        return colorize(config.getString("messages." + key, ""));
    }

    /**
     * Colorize string (replace & codes)
     */
    public String colorize(String text) {
        if (text == null) return "";
        // Every ampersand is replaced, including ones not meant as colour codes; null becomes an
        // empty string.
        return text.replace('&', '§');
    }
}
