// Stand-in for FancyHolograms' TextHologramData: a hologram of text lines.
package de.oliver.fancyholograms.api.data;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

public class TextHologramData extends HologramData {
    private List<String> text = new ArrayList<>();

    public TextHologramData(String name, Location location) { super(name, location); }

    public List<String> getText() { return text; }
    public void setText(List<String> text) { this.text = new ArrayList<>(text); }
}
