// Stand-in for the FancyHolograms plugin: holograms kept in memory.
package de.oliver.fancyholograms.api;

import org.bukkit.plugin.java.JavaPlugin;

public class FancyHologramsPlugin extends JavaPlugin {
    private static FancyHologramsPlugin instance;
    private final HologramManager manager = new HologramManager();

    public static FancyHologramsPlugin get() { return instance; }

    @Override
    public void onEnable() { instance = this; }

    public HologramManager getHologramManager() { return manager; }
}
