// Stand-in for FancyHolograms' HologramData: a hologram's name, place and display settings.
package de.oliver.fancyholograms.api.data;

import org.bukkit.Location;
import org.bukkit.entity.Display;

public class HologramData {
    private final String name;
    private final Location location;
    /**
     * Kept but never read here, unlike FancyHolograms, where they change display.
     */
    private Display.Billboard billboard = Display.Billboard.CENTER;
    private boolean persistent = true;

    public HologramData(String name, Location location) { this.name = name; this.location = location; }

    public String getName() { return name; }
    public Location getLocation() { return location; }
    public void setBillboard(Display.Billboard billboard) { this.billboard = billboard; }
    public void setPersistent(boolean persistent) { this.persistent = persistent; }
}
