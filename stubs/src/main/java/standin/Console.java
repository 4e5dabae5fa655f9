// The stand-in server's start and console: loads the stand-in Vault, EconomyShopGUI and FancyHolograms and the
// given plugins, then runs one console action a line, one tick after each (see shared/standin.md).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import de.oliver.fancyholograms.api.FancyHologramsPlugin;
import de.oliver.fancyholograms.api.data.TextHologramData;
import de.oliver.fancyholograms.api.hologram.Hologram;
import me.gypopo.economyshopgui.EconomyShopGUI;
import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Console {
    private final Server server;
    private final World world;
    private boolean stopped;

    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { Bukkit.getServer().print("[to console] " + message); }
        public boolean hasPermission(String node) { return true; }
        public String getName() { return "CONSOLE"; }
    };

    /** Starts a server in dir; with no plugin jars, the plugins whose plugin.yml is on the classpath load. */
    public Console(File dir, List<String> without, List<File> jars, PrintStream out) throws Exception {
        server = new Server(dir, out);
        Bukkit.setServer(server);
        server.load();
        world = server.getWorld();
        List<JavaPlugin> plugins = new ArrayList<>();
        addStandIn(plugins, without, new Vault(), "Vault");
        addStandIn(plugins, without, new EconomyShopGUI(), "EconomyShopGUI");
        addStandIn(plugins, without, new FancyHologramsPlugin(), "FancyHolograms");
        if (jars.isEmpty()) {
            ClassLoader cl = Console.class.getClassLoader();
            for (URL url : Collections.list(cl.getResources("plugin.yml"))) {
                try (InputStream in = url.openStream()) { plugins.add(load(PluginDescriptionFile.load(in), cl)); }
            }
        }
        for (File jar : jars) {
            ClassLoader cl = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Console.class.getClassLoader());
            try (JarFile jf = new JarFile(jar); InputStream in = jf.getInputStream(jf.getEntry("plugin.yml"))) {
                plugins.add(load(PluginDescriptionFile.load(in), cl));
            }
        }
        for (JavaPlugin p : plugins) {
            try {
                server.getPluginManager().enablePlugin(p);
            } catch (Exception e) {
                error(e);
            }
        }
    }

    private void addStandIn(List<JavaPlugin> plugins, List<String> without, JavaPlugin plugin, String name) {
        if (without.contains(name)) return;
        plugin.init(new PluginDescriptionFile(Map.of("name", name, "version", "stand-in")), dataFolder(name));
        plugins.add(plugin);
    }

    private JavaPlugin load(PluginDescriptionFile d, ClassLoader cl) throws Exception {
        JavaPlugin p = (JavaPlugin) Class.forName(d.getMain(), true, cl).getDeclaredConstructor().newInstance();
        p.init(d, dataFolder(d.getName()));
        return p;
    }

    private File dataFolder(String name) { return new File(new File(server.getDirectory(), "plugins"), name); }

    public boolean isStopped() { return stopped; }

    /** Runs one console line, then one tick. */
    public void run(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#") || stopped) return;
        try {
            execute(line.split("\\s+"), line);
        } catch (Exception e) {
            error(e);
        }
        if (!stopped) server.getScheduler().tick();
    }

    public void stop() {
        if (stopped) return;
        List<JavaPlugin> plugins = server.getPluginManager().getPlugins();
        Collections.reverse(plugins);
        plugins.forEach(p -> server.getPluginManager().disablePlugin(p));
        server.save();
        stopped = true;
    }

    private void error(Exception e) {
        server.print("[error] " + e);
    }

    private void print(String s) { server.print(s); }

    private int i(String s) { return Integer.parseInt(s); }

    private Block block(String[] w, int from) { return world.getBlockAt(i(w[from]), i(w[from + 1]), i(w[from + 2])); }

    private void execute(String[] w, String line) {
        switch (w[0]) {
            case "join" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
            case "quit" -> {
                Player p = player(w[1]);
                if (p != null) { p.closeInventory(); server.quit(p); }
            }
            case "console" -> command(console, w, 1);
            case "setblock" -> block(w, 1).setType(Material.valueOf(w[4].toUpperCase()));
            case "block" -> print("[block] " + block(w, 1).getType());
            case "drop" -> world.dropItemNaturally(new Location(world, Double.parseDouble(w[1]), Double.parseDouble(w[2]),
                    Double.parseDouble(w[3])), new ItemStack(Material.valueOf(w[4].toUpperCase()), i(w[5])));
            case "entities" -> {
                for (Entity e : world.getEntities()) {
                    if (e instanceof Item it) print("[entity] item " + it.getItemStack() + " at " + e.getLocation());
                    if (e instanceof ExperienceOrb o) print("[entity] experience orb " + o.getExperience() + " at " + e.getLocation());
                }
            }
            case "explode" -> explode(w);
            case "tick" -> { for (int n = 0; n < i(w[1]); n++) server.getScheduler().tick(); }
            case "balance" -> {
                Economy eco = server.getServicesManager().getRegistration(Economy.class).getProvider();
                print("[balance] " + w[1] + " " + String.format("%.2f", eco.getBalance(server.getOfflinePlayer(w[1]))));
            }
            case "holograms" -> {
                for (Hologram h : FancyHologramsPlugin.get().getHologramManager().getHolograms()) {
                    print("[hologram] " + h.getData().getName() + " at " + h.getData().getLocation() + ": "
                            + String.join(" | ", h.getShownText() == null ? List.of() : h.getShownText()));
                }
            }
            case "shop" -> { for (String s : EconomyShopGUI.get().describe().split("\n")) print("[shop] " + s); }
            case "stop" -> stop();
            default -> playerAction(w, line);
        }
    }

    private Player player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) print("[console] " + name + " is not online");
        return p;
    }

    private void command(CommandSender sender, String[] w, int from) {
        String label = w[from].substring(1);
        PluginCommand cmd = server.getPluginManager().getCommand(label);
        if (cmd == null) { sender.sendMessage("Unknown command. Type \"/help\" for help."); return; }
        cmd.execute(sender, label, Arrays.copyOfRange(w, from + 1, w.length));
    }

    private void call(Event e) { server.getPluginManager().callEvent(e); }

    private void playerAction(String[] w, String line) {
        Player p = player(w[0]);
        if (p == null) return;
        if (w[1].startsWith("/")) { command(p, w, 1); return; }
        switch (w[1]) {
            case "tab" -> {
                String label = w[2].substring(1);
                PluginCommand cmd = server.getPluginManager().getCommand(label);
                String[] args = Arrays.copyOfRange(w, 3, w.length);
                if (args.length > 0 && args[args.length - 1].equals("\"\"")) args[args.length - 1] = "";
                print("[tab] " + (cmd == null ? "" : String.join(", ", cmd.tabComplete(p, label, args))));
            }
            case "perm" -> p.setPermission(w[2], Boolean.parseBoolean(w[3]));
            case "hold" -> p.getInventory().setHeldItemSlot(i(w[2]));
            case "place" -> {
                ItemStack hand = p.getInventory().getItemInMainHand();
                if (hand == null) { print("[console] " + p.getName() + " holds nothing"); return; }
                Block b = block(w, 2);
                Material before = b.getType();
                b.setType(hand.getType());
                BlockPlaceEvent e = new BlockPlaceEvent(b, hand.clone(), p);
                call(e);
                if (e.isCancelled()) b.setType(before);
                else if (hand.getAmount() > 1) hand.setAmount(hand.getAmount() - 1);
                else p.getInventory().setItem(p.getInventory().getHeldItemSlot(), null);
            }
            case "left", "right" -> call(new PlayerInteractEvent(p, w[1].equals("left") ? Action.LEFT_CLICK_BLOCK
                    : Action.RIGHT_CLICK_BLOCK, block(w, 2), EquipmentSlot.HAND));
            case "sneak" -> p.setSneaking(w[2].equals("on"));
            case "look" -> p.setTargetBlock(block(w, 2));
            case "break" -> {
                Block b = block(w, 2);
                BlockBreakEvent e = new BlockBreakEvent(b, p);
                call(e);
                if (!e.isCancelled()) b.setType(Material.AIR);
            }
            case "click" -> click(p, i(w[2]), w.length > 3 ? ClickType.valueOf(w[3].toUpperCase()) : ClickType.LEFT);
            case "close" -> p.closeInventory();
            case "chat" -> {
                String text = line.split("\\s+", 3)[2];
                AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(p, text);
                call(e);
                // Sends the line read from the console to every online player, whatever a handler
                // set as message, format or recipients; a Bukkit server sends the event's
                // formatted message to its recipients.
                if (!e.isCancelled()) server.getOnlinePlayers().forEach(o -> o.sendMessage("<" + p.getName() + "> " + text));
            }
            case "show" -> show(p.getOpenInventory());
            case "inv" -> {
                Inventory inv = p.getInventory();
                for (int s = 0; s < inv.getSize(); s++) if (inv.getItem(s) != null) print("[inv] " + describe(s, inv.getItem(s)));
                print("[inv] held " + p.getInventory().getHeldItemSlot() + " at " + p.getLocation());
            }
            default -> print("[console] unknown action: " + line);
        }
    }

    private void click(Player p, int slot, ClickType type) {
        InventoryView view = p.getOpenInventory();
        Inventory top = view.getTopInventory();
        if (top == null) { print("[console] " + p.getName() + " has nothing open"); return; }
        InventoryClickEvent e = new InventoryClickEvent(view, p, slot, type);
        call(e);
        ItemStack item = top.getItem(slot);
        if (e.isCancelled() || item == null) return;
        // Moves the whole stack into the player's inventory on any click that is not cancelled,
        // whatever the ClickType; on a Bukkit server the click type decides, so a left click, for
        // example, picks the stack onto the cursor.
        top.setItem(slot, null);
        p.getInventory().addItem(item).values().forEach(rest -> top.setItem(slot, rest));
    }

    private void show(InventoryView view) {
        print("[show] " + view.getTitle());
        Inventory top = view.getTopInventory();
        if (top == null) return;
        for (int s = 0; s < top.getSize(); s++) {
            ItemStack item = top.getItem(s);
            if (item == null) continue;
            ItemMeta m = item.getItemMeta();
            if (m != null && m.hasDisplayName() && m.getDisplayName().isBlank()) continue;
            print("[show] " + describe(s, item));
        }
    }

    private String describe(int slot, ItemStack item) {
        ItemMeta m = item.getItemMeta();
        String s = "slot " + slot + ": " + item.getType() + " x" + item.getAmount();
        if (m != null && m.hasDisplayName()) s += " \"" + m.getDisplayName() + "\"";
        if (m != null && m.getLore() != null) s += " " + m.getLore();
        return s;
    }

    private void explode(String[] w) {
        Block center = block(w, 1);
        int r = i(w[4]);
        List<Block> blocks = new ArrayList<>();
        Location c = center.getLocation();
        for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++) {
            Block b = world.getBlockAt(c.getBlockX() + x, c.getBlockY() + y, c.getBlockZ() + z);
            if (x * x + y * y + z * z <= r * r && !b.getType().isAir()) blocks.add(b);
        }
        Event e = w.length > 5 && w[5].equals("block") ? new BlockExplodeEvent(blocks) : new EntityExplodeEvent(blocks);
        call(e);
        if (!e.isCancelled()) blocks.forEach(b -> b.setType(Material.AIR));
    }

    public static void main(String[] args) throws Exception {
        File dir = new File("run");
        List<String> without = new ArrayList<>();
        List<File> jars = new ArrayList<>();
        for (int n = 0; n < args.length; n++) {
            if (args[n].equals("--dir")) dir = new File(args[++n]);
            else if (args[n].equals("--without")) without.add(args[++n]);
            else jars.add(new File(args[n]));
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Console c = new Console(dir, without, jars, out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!c.isStopped() && (line = in.readLine()) != null) c.run(line);
        c.stop();
    }
}
