// Stand-in for FancyHolograms' HologramManager: holograms by name.
package de.oliver.fancyholograms.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import de.oliver.fancyholograms.api.data.HologramData;
import de.oliver.fancyholograms.api.hologram.Hologram;

public class HologramManager {
    private final Map<String, Hologram> holograms = new LinkedHashMap<>();

    public Hologram create(HologramData data) { return new Hologram(data); }
    public void addHologram(Hologram hologram) { holograms.put(hologram.getData().getName(), hologram); }
    public void removeHologram(Hologram hologram) { holograms.remove(hologram.getData().getName()); }
    public Optional<Hologram> getHologram(String name) { return Optional.ofNullable(holograms.get(name)); }
    public Collection<Hologram> getHolograms() { return new ArrayList<>(holograms.values()); }
}
