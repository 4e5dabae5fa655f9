// Stand-in for the Vault plugin: registers the in-memory Economy with the services manager when it enables.
package net.milkbowl.vault;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, new Economy(), this);
    }
}
