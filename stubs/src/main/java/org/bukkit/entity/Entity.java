// Stand-in for org.bukkit.entity.Entity: something with a place in the world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private Location location;

    public Entity(Location location) { this.location = location; }

    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    /**
     * Always succeeds here; Bukkit may refuse and return false.
     */
    public boolean teleport(Location to) { location = to.clone(); return true; }
    public void remove() { location.getWorld().removeEntity(this); }
}
