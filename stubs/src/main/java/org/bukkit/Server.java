// Stand-in for the Minecraft server (org.bukkit.Server): one world, players, plugins, services and a tick scheduler;
// the world's blocks and the players who have played are kept in DIR/world.yml over a restart.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Bukkit's Server is an interface. This is a class, and its join, quit, load and save have no
 * counterpart there.
 */
public class Server {
    private final File dir;
    private final PrintStream out;
    private final World world = new World("world");
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<UUID, String> played = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();

    public Server(File dir, PrintStream out) {
        this.dir = dir;
        this.out = out;
    }

    /** Like a world save: the non-AIR blocks and the players who have played, read at start. */
    public void load() {
        YamlConfiguration save = YamlConfiguration.loadConfiguration(new File(dir, "world.yml"));
        for (String b : save.getStringList("blocks")) {
            String[] w = b.split(" ");
            world.setType(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2]), Material.valueOf(w[3]));
        }
        ConfigurationSection players = save.getConfigurationSection("players");
        if (players != null) players.getKeys(false).forEach(id -> played.put(UUID.fromString(id), players.getString(id)));
    }

    /** Written at stop; the players still online have played too. */
    public void save() {
        online.values().forEach(p -> played.put(p.getUniqueId(), p.getName()));
        YamlConfiguration save = new YamlConfiguration();
        List<String> blocks = new ArrayList<>();
        world.getBlocks().forEach((at, m) -> blocks.add(at.get(0) + " " + at.get(1) + " " + at.get(2) + " " + m));
        save.set("blocks", blocks);
        played.forEach((id, name) -> save.set("players." + id, name));
        try {
            save.save(new File(dir, "world.yml"));
        } catch (IOException e) {
            print("[error] Cannot save the world: " + e.getMessage());
        }
    }

    public File getDirectory() { return dir; }
    public void print(String line) { out.println(line); }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    public World getWorld() { return world; }
    public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(online.values()); }

    public Player getPlayerExact(String name) { return name == null ? null : online.get(name.toLowerCase()); }

    public Player getPlayer(UUID id) {
        for (Player p : online.values()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    /** Offline-mode ids: the same name always gives the same id. */
    private static UUID idOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public boolean hasPlayed(UUID id) { return played.containsKey(id); }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = getPlayer(id);
        return p != null ? p : new Offline(id, played.get(id), played.containsKey(id));
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayerExact(name);
        if (p != null) return p;
        UUID id = idOf(name);
        return new Offline(id, played.getOrDefault(id, name), played.containsKey(id));
    }

    /**
     * Prints one [broadcast] line instead of sending the message to each online player as Bukkit
     * does; the count returned is the number of online players.
     */
    public int broadcastMessage(String message) {
        print("[broadcast] " + message);
        return online.size();
    }

    public Player join(String name, boolean op) {
        Player p = new Player(name, idOf(name), op, new Location(world, 0, 64, 0));
        online.put(name.toLowerCase(), p);
        return p;
    }

    public void quit(Player p) {
        online.remove(p.getName().toLowerCase());
        p.setOnline(false);
        played.put(p.getUniqueId(), p.getName());
    }

    private record Offline(UUID id, String name, boolean before) implements OfflinePlayer {
        public String getName() { return name; }
        public UUID getUniqueId() { return id; }
        public boolean hasPlayedBefore() { return before; }
        public boolean isOnline() { return false; }
    }
}
