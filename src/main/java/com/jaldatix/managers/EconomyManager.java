/*
 * Credits a player's balance by resolving the UUID to an offline player and handing it to the
 * cached Economy provider. The field stays null when Vault has no provider registered.
 */
package com.jaldatix.managers;

import com.jaldatix.JaldaTixPlugin;

import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Pays players through Vault's economy provider, looked up once when this manager is built.
 */
public class EconomyManager {

    private final JaldaTixPlugin plugin;
    private Economy economy;

    public EconomyManager(JaldaTixPlugin plugin) {
        this.plugin = plugin;
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (rsp != null) economy = rsp.getProvider();
        if (economy == null) plugin.getLogger().severe("No Vault economy provider found! Earnings cannot be paid.");
    }

    public void deposit(UUID uuid, double amount) {
        // With no provider the payment is dropped without error, because the constructor has
        // already logged the problem once.
        if (economy == null) return;
        economy.depositPlayer(Bukkit.getOfflinePlayer(uuid), amount);
    }
}
