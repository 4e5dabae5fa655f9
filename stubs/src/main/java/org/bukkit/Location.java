// Stand-in for org.bukkit.Location: a world position, equal by world, x, y, z, yaw and pitch.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class Location implements Cloneable {
    private World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    public Location add(double dx, double dy, double dz) {
        x += dx; y += dy; z += dz;
        return this;
    }

    @Override
    public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Location l && Objects.equals(world, l.world) && x == l.x && y == l.y && z == l.z
                && yaw == l.yaw && pitch == l.pitch;
    }

    @Override
    public int hashCode() { return Objects.hash(world, x, y, z, yaw, pitch); }

    /**
     * Prints the world name and coordinates, not Bukkit's Location{...} form; the [effect] lines
     * use this form.
     */
    @Override
    public String toString() { return (world == null ? "?" : world.getName()) + " " + x + " " + y + " " + z; }

    public Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("world", world == null ? null : world.getName());
        m.put("x", x); m.put("y", y); m.put("z", z);
        m.put("yaw", (double) yaw); m.put("pitch", (double) pitch);
        return m;
    }

    /**
     * A missing or unknown world gives a null world here, whereas Bukkit throws
     * IllegalArgumentException for an unknown one.
     */
    public static Location deserialize(Map<?, ?> m) {
        World w = Bukkit.getWorld(String.valueOf(m.get("world")));
        return new Location(w, num(m.get("x")), num(m.get("y")), num(m.get("z")),
                (float) num(m.get("yaw")), (float) num(m.get("pitch")));
    }

    private static double num(Object o) { return o instanceof Number n ? n.doubleValue() : 0; }
}
