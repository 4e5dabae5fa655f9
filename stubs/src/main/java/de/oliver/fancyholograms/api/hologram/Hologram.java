// Stand-in for FancyHolograms' Hologram: shown lines follow its data once an update is queued.
package de.oliver.fancyholograms.api.hologram;

import java.util.List;

import de.oliver.fancyholograms.api.data.HologramData;
import de.oliver.fancyholograms.api.data.TextHologramData;

public class Hologram {
    private final HologramData data;
    private List<String> shown;

    public Hologram(HologramData data) {
        this.data = data;
        queueUpdate();
    }

    public HologramData getData() { return data; }

    public void queueUpdate() { if (data instanceof TextHologramData t) shown = List.copyOf(t.getText()); }

    public List<String> getShownText() { return shown; }
}
