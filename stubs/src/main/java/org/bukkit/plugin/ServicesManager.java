// Stand-in for org.bukkit.plugin.ServicesManager: one provider a service.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, Object> providers = new HashMap<>();

    /**
     * Ignores the plugin; a later provider overwrites the earlier one.
     */
    public <T> void register(Class<T> service, T provider, Plugin plugin) { providers.put(service, provider); }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        Object p = providers.get(service);
        return p == null ? null : new RegisteredServiceProvider<>(service.cast(p));
    }
}
