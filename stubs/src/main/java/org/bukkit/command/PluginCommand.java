// Stand-in for org.bukkit.command.PluginCommand: a plugin's command with its executor and tab completer.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin plugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String usage, Plugin plugin) {
        super(usage);
        this.plugin = plugin;
    }

    public Plugin getPlugin() { return plugin; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /** A false answer prints the usage, as Bukkit does. */
    public void execute(CommandSender sender, String label, String[] args) {
        // Unlike Bukkit, no permission check runs before the executor, and a missing executor does
        // nothing.
        if (executor != null && !executor.onCommand(sender, this, label, args) && getUsage() != null) {
            sender.sendMessage(getUsage().replace("<command>", label));
        }
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // With no completer this gives an empty list, where Bukkit falls back to online player
        // names.
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
