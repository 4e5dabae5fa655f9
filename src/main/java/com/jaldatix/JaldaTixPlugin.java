/*
 * Bootstraps the plugin: onEnable first confirms that Vault and either EconomyShopGUI plugin are
 * installed and disables itself if not. It then initialises the item helper, builds every manager
 * with a reference back to the plugin, and registers the command and three event listeners. Only
 * after that does it load saved data and start the chest and hologram schedulers. onDisable undoes
 * this in reverse: it stops the schedulers, saves, clears holograms and cancels any boost. The
 * static instance and the getters are how the other classes reach the shared managers.
 */
package com.jaldatix;

import com.jaldatix.commands.JaldaTixCommand;
import com.jaldatix.listeners.ChatListener;
import com.jaldatix.listeners.ChestListener;
import com.jaldatix.listeners.GUIListener;
import com.jaldatix.managers.BoostManager;
import com.jaldatix.managers.ChestManager;
import com.jaldatix.managers.ConfigManager;
import com.jaldatix.managers.CoopManager;
import com.jaldatix.managers.DataManager;
import com.jaldatix.managers.EconomyManager;
import com.jaldatix.managers.GUIManager;
import com.jaldatix.managers.HologramManager;
import com.jaldatix.managers.PriceManager;
import com.jaldatix.utils.JaldaTixItem;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class JaldaTixPlugin extends JavaPlugin {
    
    /**
     * Assigned as the very first step of onEnable, so getInstance returns null before enable and
     * this plugin from then on.
     */
    private static JaldaTixPlugin instance;
    
    private ConfigManager configManager;
    private DataManager dataManager;
    private ChestManager chestManager;
    private BoostManager boostManager;
    private HologramManager hologramManager;
    private PriceManager priceManager;
    private EconomyManager economyManager;
    private CoopManager coopManager;
    private GUIManager guiManager;
    
    @Override
    public void onEnable() {
        instance = this;
        // Writes the bundled config.yml only when no file exists yet, so a config is on disk
        // before any manager is constructed.
        saveDefaultConfig();
        
        // On a failed check the method returns before any manager is created, leaving every
        // manager field null; the null checks in onDisable depend on this.
        if (!checkDependencies()) {
            getLogger().severe("==============================================");
            getLogger().severe("MISSING REQUIRED DEPENDENCIES!");
            getLogger().severe("This plugin REQUIRES:");
            getLogger().severe("  - Vault (with an economy provider)");
            getLogger().severe("  - EconomyShopGUI or EconomyShopGUI-Premium");
            getLogger().severe("Plugin will be disabled.");
            getLogger().severe("==============================================");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        
        JaldaTixItem.init(this);
        
        // Each manager receives the plugin and can reach the others only through the getters,
        // which return null until their field is assigned below, so a constructor that uses
        // another manager needs that one built earlier in this list.
        configManager = new ConfigManager(this);
        economyManager = new EconomyManager(this);
        priceManager = new PriceManager(this);
        dataManager = new DataManager(this);
        coopManager = new CoopManager(this);
        boostManager = new BoostManager(this);
        chestManager = new ChestManager(this);
        hologramManager = new HologramManager(this);
        guiManager = new GUIManager(this);
        
        JaldaTixCommand cmd = new JaldaTixCommand(this);
        // Requires the command to be declared in plugin.yml, because getCommand returns null for
        // an undeclared name.
        getCommand("jaldatix").setExecutor(cmd);
        getCommand("jaldatix").setTabCompleter(cmd);
        
        getServer().getPluginManager().registerEvents(new ChestListener(this), this);
        getServer().getPluginManager().registerEvents(new GUIListener(this), this);
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        
        // Data is loaded only after all managers and listeners exist, and the schedulers start
        // only after loading, so their first runs already see the loaded chests.
        dataManager.loadAllData();
        chestManager.startScheduler();
        hologramManager.startScheduler();
        
        getLogger().info("==============================================");
        getLogger().info("JaldaTix Plugin v" + getDescription().getVersion() + " enabled!");
        getLogger().info("==============================================");
        getLogger().info("Pricing: EconomyShopGUI (NO fallback prices)");
        getLogger().info("Economy: Vault");
        getLogger().info("Holograms: " + (hologramManager.isHooked() ? "FancyHolograms" : "Disabled"));
        getLogger().info("Loaded " + chestManager.getAllChests().size() + " sell chests");
        getLogger().info("==============================================");
        getLogger().info("NORMAL chest:  1x price (2x during boost)");
        getLogger().info("PREMIUM chest: 2x price (4x during boost)");
        getLogger().info("==============================================");
    }
    
    @Override
    public void onDisable() {
        // Schedulers are stopped before saving so no scheduled task changes data during or after
        // the save; each null check covers an early return from onEnable.
        if (chestManager != null) chestManager.stopScheduler();
        if (hologramManager != null) hologramManager.stopScheduler();
        if (dataManager != null) dataManager.saveAllData();
        if (hologramManager != null) hologramManager.removeAllHolograms();
        if (boostManager != null) boostManager.cancelBoost();
        getLogger().info("JaldaTix disabled!");
    }
    
    /**
     * Only checks that the plugins are present by name: Vault is tested first, and either the free
     * or the premium EconomyShopGUI name satisfies the second test.
     */
    private boolean checkDependencies() {
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            getLogger().severe("Vault not found!");
            return false;
        }
        boolean hasEconomyShop = Bukkit.getPluginManager().getPlugin("EconomyShopGUI") != null || Bukkit.getPluginManager().getPlugin("EconomyShopGUI-Premium") != null;
        if (!hasEconomyShop) {
            getLogger().severe("EconomyShopGUI not found!");
            return false;
        }
        return true;
    }
    
    /**
     * Rereads config.yml from disk and then refreshes only the config and price managers; the
     * reload command also rebuilds holograms after calling this.
     */
    public void reloadPlugin() {
        reloadConfig();
        configManager.reload();
        priceManager.reload();
    }
    
    public static JaldaTixPlugin getInstance() { return instance; }
    public ConfigManager getConfigManager() { return configManager; }
    public DataManager getDataManager() { return dataManager; }
    public ChestManager getChestManager() { return chestManager; }
    public BoostManager getBoostManager() { return boostManager; }
    public HologramManager getHologramManager() { return hologramManager; }
    public PriceManager getPriceManager() { return priceManager; }
    public EconomyManager getEconomyManager() { return economyManager; }
    public CoopManager getCoopManager() { return coopManager; }
    public GUIManager getGUIManager() { return guiManager; }
}
