// Stand-in for org.bukkit.plugin.PluginManager: plugins, their commands and permissions, and event dispatch.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {}

    public Plugin getPlugin(String name) {
        JavaPlugin p = plugins.get(name);
        // Returns null for a disabled plugin, while Bukkit's getPlugin returns it whether or not
        // it is enabled.
        return p != null && p.isEnabled() ? p : null;
    }

    public List<JavaPlugin> getPlugins() { return new ArrayList<>(plugins.values()); }

    public PluginCommand getCommand(String nameOrAlias) { return commands.get(nameOrAlias.toLowerCase()); }

    /** A declared permission without a default is "op", as in Bukkit; an undeclared one gives null. */
    public String getPermissionDefault(String node) { return permissionDefaults.get(node); }

    /** Registers the plugin's commands and permissions from its plugin.yml, then calls onEnable. */
    public void enablePlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
        PluginDescriptionFile d = plugin.getDescription();
        d.getPermissions().forEach((node, p) ->
                permissionDefaults.put(node, String.valueOf(p == null ? "op" : p.getOrDefault("default", "op"))));
        d.getCommands().forEach((name, c) -> {
            Map<String, Object> spec = c == null ? Map.of() : c;
            Object a = spec.get("aliases");
            List<String> aliases = a instanceof List<?> l ? l.stream().map(String::valueOf).toList()
                    : a == null ? List.of() : List.of(String.valueOf(a));
            PluginCommand cmd = new PluginCommand((String) spec.get("usage"), plugin);
            commands.put(name.toLowerCase(), cmd);
            aliases.forEach(al -> commands.put(al.toLowerCase(), cmd));
        });
        plugin.setEnabled(true);
        plugin.onEnable();
    }

    public void disablePlugin(Plugin plugin) {
        if (!(plugin instanceof JavaPlugin jp) || !jp.isEnabled()) return;
        jp.setEnabled(false);
        jp.onDisable();
        // The plugin's registered services stay in the ServicesManager here, where Bukkit
        // unregisters them on disable.
        handlers.removeIf(h -> h.plugin() == plugin);
        commands.values().removeIf(c -> c.getPlugin() == plugin);
        org.bukkit.Bukkit.getScheduler().cancelTasks(plugin);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Scans only methods declared in the listener's own class and skips a handler with the
        // wrong parameters quietly; Bukkit also takes inherited public methods and logs such a
        // handler as invalid.
        for (Method m : listener.getClass().getDeclaredMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            handlers.add(new Handler(plugin, listener, m, info));
        }
    }

    /** Runs the handlers by priority, LOWEST first; ignoreCancelled skips a handler once the event is cancelled. */
    public void callEvent(Event event) {
        List<Handler> list = new ArrayList<>(handlers);
        list.sort(Comparator.comparing(h -> h.info().priority()));
        for (Handler h : list) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.info().ignoreCancelled() && event.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                org.bukkit.Bukkit.getServer().print("[error] " + event.getClass().getSimpleName() + " in "
                        + h.plugin().getName() + ": " + e.getCause());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
