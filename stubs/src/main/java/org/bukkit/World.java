// Stand-in for org.bukkit.World: blocks (AIR until set; the server keeps them over a restart) and item and
// experience entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public class World {
    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    /** Every chunk is always loaded. */
    public boolean isChunkLoaded(int chunkX, int chunkZ) { return true; }

    public Material getType(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), Material.AIR); }

    public void setType(int x, int y, int z, Material m) {
        if (m == Material.AIR) blocks.remove(List.of(x, y, z));
        else blocks.put(List.of(x, y, z), m);
    }

    /** The non-AIR blocks, as the server saves them. */
    Map<List<Integer>, Material> getBlocks() { return blocks; }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    public void removeEntity(Entity e) { entities.remove(e); }

    public Collection<Entity> getNearbyEntities(BoundingBox box, Predicate<Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            if (box.contains(l.getX(), l.getY(), l.getZ()) && (filter == null || filter.test(e))) found.add(e);
        }
        return found;
    }

    /**
     * The item lands exactly at a copy of the location, without the small random offset that
     * Bukkit's dropItemNaturally adds.
     */
    public Item dropItemNaturally(Location loc, ItemStack stack) {
        Item item = new Item(loc.clone(), stack.clone());
        entities.add(item);
        return item;
    }

    public <T extends Entity> T spawn(Location loc, Class<T> type) {
        // Only ExperienceOrb can be spawned here, whereas Bukkit's spawn accepts other spawnable
        // entity classes.
        if (type != ExperienceOrb.class) throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName());
        ExperienceOrb orb = new ExperienceOrb(loc.clone());
        entities.add(orb);
        Bukkit.getServer().print("[effect] experience orb at " + loc);
        return type.cast(orb);
    }

    /**
     * No player hears a sound or sees a particle; each call only prints an [effect] line.
     */
    public void playSound(Location loc, Sound sound, float volume, float pitch) {
        Bukkit.getServer().print("[effect] sound " + sound + " at " + loc);
    }

    public void spawnParticle(Particle particle, Location loc, int count, double ox, double oy, double oz) {
        Bukkit.getServer().print("[effect] particle " + particle + " x" + count + " at " + loc);
    }
}
