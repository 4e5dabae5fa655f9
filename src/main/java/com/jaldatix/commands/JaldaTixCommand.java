/*
 * Handles the /jaldatix command and its tab completion. onCommand dispatches on the first argument
 * to one handler per subcommand. The admin handlers check the jaldatix.admin permission and report
 * failures with messages from the config manager. list, info and stats work only for a player
 * sender. Every read and change goes through the plugin's managers, and this class keeps no state
 * beyond the plugin reference. Tab completion offers the same subcommand names, followed by
 * context-specific second and third arguments, all filtered by what has been typed so far.
 */
package com.jaldatix.commands;

import com.jaldatix.JaldaTixPlugin;
import com.jaldatix.data.ChestType;
import com.jaldatix.data.JaldaTix;
import com.jaldatix.utils.JaldaTixItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class JaldaTixCommand implements CommandExecutor, TabCompleter {
    
    private final JaldaTixPlugin plugin;
    
    public JaldaTixCommand(JaldaTixPlugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // A bare /jaldatix shows help instead of failing.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }
        
        // The subcommand is lower-cased, so "LIST" and "list" match; "admin" and "adminpanel" both
        // open the panel. Because onCommand always returns true, Bukkit never prints its own usage
        // text.
        switch (args[0].toLowerCase()) {
            case "help" -> sendHelp(sender);
            case "give" -> handleGive(sender, args);
            case "reset" -> handleReset(sender, args);
            case "boost" -> handleBoost(sender, args);
            case "admin", "adminpanel" -> handleAdmin(sender);
            case "reload" -> handleReload(sender);
            case "list" -> handleList(sender);
            case "info" -> handleInfo(sender);
            case "stats" -> handleStats(sender);
            default -> sender.sendMessage("§cUnknown command. Use /jaldatix help");
        }
        
        return true;
    }
    
    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6§l=== JaldaTix Commands ===");
        sender.sendMessage("§e/sc list §7- List your chests");
        sender.sendMessage("§e/sc info §7- View chest info (look at chest)");
        sender.sendMessage("§e/sc stats §7- View your stats");
        // The admin lines appear only for senders holding the same permission that each admin
        // handler checks.
        if (sender.hasPermission("jaldatix.admin")) {
            sender.sendMessage("§c/sc give <player> <type> [amount] §7- Give chest item");
            sender.sendMessage("§c/sc reset <player> §7- Reset player earnings");
            sender.sendMessage("§c/sc boost <minutes|stop> §7- Control server boost");
            sender.sendMessage("§c/sc adminpanel §7- Open admin GUI");
            sender.sendMessage("§c/sc reload §7- Reload config");
        }
    }
    
    private void handleGive(CommandSender sender, String[] args) {
        if (!sender.hasPermission("jaldatix.admin")) {
            sender.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return;
        }
        
        if (args.length < 3) {
            sender.sendMessage("§cUsage: /jaldatix give <player> <normal|premium> [amount]");
            return;
        }
        
        // Bukkit.getPlayer resolves online players only, so naming an offline player gives the
        // player-not-found message.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(plugin.getConfigManager().getMessage("player-not-found"));
            return;
        }
        
        ChestType type;
        try {
            // The argument is upper-cased and matched to an enum constant, e.g. "premium" becomes
            // PREMIUM; any name that is not a ChestType constant throws and is reported as an
            // invalid type.
            type = ChestType.valueOf(args[2].toUpperCase());
        } catch (Exception e) {
            sender.sendMessage("§cInvalid type! Use 'normal' or 'premium'.");
            return;
        }
        
        int amount = 1;
        if (args.length >= 4) {
            try {
                // The amount is clamped to 1..64: "0" and "-5" become 1, and "100" becomes 64. A
                // non-numeric value such as "ten" sends invalid-number and gives nothing.
                amount = Integer.parseInt(args[3]);
                amount = Math.max(1, Math.min(64, amount));
            } catch (Exception e) {
                sender.sendMessage(plugin.getConfigManager().getMessage("invalid-number"));
                return;
            }
        }
        
        ItemStack item = JaldaTixItem.create(type, amount);
        // addItem returns whatever did not fit, keyed by argument index; those stacks are dropped
        // at the target's feet, so the full amount is still delivered.
        HashMap<Integer, ItemStack> overflow = target.getInventory().addItem(item);
        
        if (!overflow.isEmpty()) {
            overflow.values().forEach(i -> target.getWorld().dropItemNaturally(target.getLocation(), i));
        }
        
        sender.sendMessage("§aGave " + amount + "x " + type.name() + " JaldaTix to " + target.getName());
        target.sendMessage("§aYou received " + amount + "x " + type.name() + " JaldaTix!");
    }
    
    private void handleReset(CommandSender sender, String[] args) {
        if (!sender.hasPermission("jaldatix.admin")) {
            sender.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return;
        }
        
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /jaldatix reset <player>");
            return;
        }
        
        // getOfflinePlayer by name always returns an object, so unknown names are filtered out by
        // requiring a previous join or an online player.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sender.sendMessage(plugin.getConfigManager().getMessage("player-not-found"));
            return;
        }
        
        // The chest list is fetched only to detect the no-chests case and to report the count; the
        // reset itself goes through ChestManager by owner UUID.
        List<JaldaTix> chests = plugin.getChestManager().getChestsByOwner(target.getUniqueId());
        if (chests.isEmpty()) {
            sender.sendMessage("§c" + target.getName() + " has no chests.");
            return;
        }
        
        plugin.getChestManager().resetEarningsByOwner(target.getUniqueId());
        sender.sendMessage("§aReset earnings for " + chests.size() + " chests of " + target.getName());
    }
    
    private void handleBoost(CommandSender sender, String[] args) {
        if (!sender.hasPermission("jaldatix.admin")) {
            sender.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return;
        }
        
        if (args.length < 2) {
            if (plugin.getBoostManager().isBoostActive()) {
                sender.sendMessage("§a§l✦ BOOST ACTIVE ✦ §7" + plugin.getBoostManager().getRemainingFormatted() + " remaining");
            } else {
                sender.sendMessage("§7No boost active.");
            }
            sender.sendMessage("§eUsage: /jaldatix boost <minutes|stop>");
            return;
        }
        
        // "stop" and "end" are matched, ignoring case, before any number parsing, so they never
        // fall through to the invalid-number reply.
        if (args[1].equalsIgnoreCase("stop") || args[1].equalsIgnoreCase("end")) {
            plugin.getBoostManager().deactivateBoost();
            sender.sendMessage("§aBoost stopped!");
            return;
        }
        
        try {
            int mins = Integer.parseInt(args[1]);
            // Accepts 1 to 1440 minutes, which is up to 24 hours: "90" starts a 90-minute boost,
            // "0" or "2000" are rejected, and "abc" throws NumberFormatException and gets
            // invalid-number.
            if (mins <= 0 || mins > 1440) {
                sender.sendMessage("§cEnter 1-1440 minutes.");
                return;
            }
            plugin.getBoostManager().activateBoost(mins);
            sender.sendMessage("§a§l✦ Boost activated for " + mins + " minutes! ✦");
        } catch (Exception e) {
            sender.sendMessage(plugin.getConfigManager().getMessage("invalid-number"));
        }
    }
    
    private void handleAdmin(CommandSender sender) {
        if (!sender.hasPermission("jaldatix.admin")) {
            sender.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return;
        }
        // Console senders pass the permission check but get not-a-player, because the GUI needs a
        // Player.
        if (sender instanceof Player p) {
            plugin.getGUIManager().openAdminMain(p, 0);
        } else {
            sender.sendMessage(plugin.getConfigManager().getMessage("not-a-player"));
        }
    }
    
    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("jaldatix.admin")) {
            sender.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return;
        }
        // Holograms are rebuilt only after the config and prices have been reloaded.
        plugin.reloadPlugin();
        plugin.getHologramManager().recreateAll();
        sender.sendMessage("§aConfig reloaded!");
    }
    
    private void handleList(CommandSender sender) {
        if (sender instanceof Player p) {
            List<JaldaTix> chests = plugin.getChestManager().getChestsByOwner(p.getUniqueId());
            if (chests.isEmpty()) {
                p.sendMessage("§7You have no sell chests.");
                return;
            }
            
            p.sendMessage("§6§lYour Sell Chests (" + chests.size() + "):");
            for (JaldaTix c : chests) {
                // Premium chests are shown in purple and all other types in green. The type name
                // stands in for an empty nickname, and earnings show two decimals. A chest can
                // carry both the PAUSED and the INACTIVE tag.
                String col = c.getType() == ChestType.PREMIUM ? "§d" : "§a";
                String name = c.getNickname().isEmpty() ? c.getType().name() : c.getNickname();
                p.sendMessage(col + "• " + name + " §7at §f" + c.getLocationString() + 
                    " §7(§a$" + String.format("%.2f", c.getTotalEarnings()) + "§7)" +
                    (c.isPaused() ? " §c[PAUSED]" : "") + (!c.isActive() ? " §8[INACTIVE]" : ""));
            }
        } else {
            sender.sendMessage(plugin.getConfigManager().getMessage("not-a-player"));
        }
    }
    
    private void handleInfo(CommandSender sender) {
        if (sender instanceof Player p) {
            // Returns the first non-air block within 5 blocks along the line of sight, or null
            // when there is none; that block's location is then looked up as a sell chest.
            Block block = p.getTargetBlockExact(5);
            if (block == null) {
                p.sendMessage("§cLook at a sell chest!");
                return;
            }
            
            JaldaTix chest = plugin.getChestManager().getChestAt(block.getLocation());
            if (chest == null) {
                p.sendMessage(plugin.getConfigManager().getMessage("not-a-jaldatix"));
                return;
            }
            
            String col = chest.getType() == ChestType.PREMIUM ? "§d" : "§a";
            
            p.sendMessage("§6§l=== JaldaTix Info ===");
            if (!chest.getNickname().isEmpty()) {
                p.sendMessage("§7Nickname: §f" + chest.getNickname());
            }
            p.sendMessage("§7Type: " + col + chest.getType().name());
            p.sendMessage("§7Owner: §f" + chest.getOwnerName());
            p.sendMessage("§7Earnings: §a$" + String.format("%.2f", chest.getTotalEarnings()));
            p.sendMessage("§7Items Sold: §f" + chest.getTotalItemsSold());
            p.sendMessage("§7Items Collected: §f" + chest.getTotalItemsSucked());
            p.sendMessage("§7Co-op: §f" + chest.getCoopMembers().size() + "/3");
            p.sendMessage("§7Multiplier: §e" + plugin.getPriceManager().getMultiplier(chest) + "x");
            // Inactive takes precedence over paused: an inactive chest shows Inactive, an active
            // paused one shows Auto-Paused, and an active unpaused one shows Selling.
            p.sendMessage("§7Status: " + (chest.isActive() ? (chest.isPaused() ? "§eAuto-Paused" : "§aSelling") : "§cInactive"));
        } else {
            sender.sendMessage(plugin.getConfigManager().getMessage("not-a-player"));
        }
    }
    
    private void handleStats(CommandSender sender) {
        if (sender instanceof Player p) {
            Map<String, Object> stats = plugin.getDataManager().getPlayerStats(p.getUniqueId());
            p.sendMessage("§6§l=== Your Stats ===");
            p.sendMessage("§7Chests: §f" + stats.get("total-chests"));
            // The cast requires total-earnings to be stored as a Double; the other values are
            // concatenated as they are, so any type prints.
            p.sendMessage("§7Earnings: §a$" + String.format("%.2f", (Double) stats.get("total-earnings")));
            p.sendMessage("§7Items Sold: §f" + stats.get("total-items-sold"));
            p.sendMessage("§7Transactions: §f" + stats.get("total-transactions"));
        } else {
            sender.sendMessage(plugin.getConfigManager().getMessage("not-a-player"));
        }
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        // Suggestions depend on the argument position: subcommands first, then player names for
        // give/reset or boost durations, then chest types for give. Non-admins only get help,
        // list, info and stats.
        List<String> list = new ArrayList<>();
        
        if (args.length == 1) {
            list.addAll(Arrays.asList("help", "list", "info", "stats"));
            if (sender.hasPermission("jaldatix.admin")) {
                list.addAll(Arrays.asList("give", "reset", "boost", "adminpanel", "reload"));
            }
        } else if (args.length == 2) {
            switch (args[0].toLowerCase()) {
                case "give", "reset" -> {
                    if (sender.hasPermission("jaldatix.admin")) {
                        Bukkit.getOnlinePlayers().forEach(p -> list.add(p.getName()));
                    }
                }
                case "boost" -> {
                    if (sender.hasPermission("jaldatix.admin")) {
                        list.addAll(Arrays.asList("5", "10", "15", "30", "60", "120", "stop"));
                    }
                }
            }
        } else if (args.length == 3 && args[0].equalsIgnoreCase("give") && sender.hasPermission("jaldatix.admin")) {
            list.addAll(Arrays.asList("normal", "premium"));
        }
        
        // Keeps only the suggestions that start with the last argument, ignoring case: "bo" keeps
        // "boost", and an empty last argument keeps them all.
        String last = args[args.length - 1].toLowerCase();
        list.removeIf(s -> !s.toLowerCase().startsWith(last));
        return list;
    }
}
