/*
 * Tests the commands typed under /sc and /jaldatix by players and the console. Help and tab
 * completion are filtered by permission, and give clamps the amount and drops what does not fit.
 * list, info and stats report figures, and boost, reset and reload are covered. Bad arguments,
 * missing permission and a console sender where a player is needed each get their own refusal.
 * Both labels give the same answers, as help shows.
 */
package com.jaldatix;

import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

    @Test
    void helpShowsAdminLinesOnlyWithPermission() throws Exception {
        start();
        run("join Steve op", "join Alex");
        // Steve is an operator, so his help includes admin lines such as give and reload.
        has(run("Steve /sc"), "/sc list", "/sc give <player>", "/sc reload");
        String alex = run("Alex /jaldatix help");
        has(alex, "/sc list", "/sc stats");
        hasNot(alex, "/sc give");
        run("Alex perm jaldatix.admin true");
        // jaldatix.admin alone is enough to show the admin panel line.
        has(run("Alex /sc help"), "/sc adminpanel");
    }

    @Test
    void giveClampsTheAmountAndDropsOverflow() throws Exception {
        start();
        run("join Alex");
        // Amounts are clamped to 1–64: 100 gives 64, and 0 gives 1.
        has(run("console /sc give Alex premium 100"), "Gave 64x PREMIUM JaldaTix to Alex");
        has(run("console /sc give Alex normal 0", "Alex inv"), "Gave 1x NORMAL", "slot 1: CHEST x1", "You received 1x NORMAL");
        // Slot 0 holds 64 premium and slot 1 one normal, so 34 more stacks fill slots 2 to 35, all
        // 36 slots, with nothing dropped yet.
        for (int i = 0; i < 34; i++) run("console /sc give Alex premium 64");
        hasNot(run("entities"), "ENDER_CHEST");
        // The next stack has no room and falls to the ground as a 64-item ENDER_CHEST entity, the
        // material a premium chest item uses.
        has(run("console /sc give Alex premium 64", "entities"), "[entity] item ENDER_CHEST x64");
    }

    @Test
    void giveRefusals() throws Exception {
        start();
        run("join Alex");
        has(run("Alex /sc give Alex normal"), "You do not have permission");
        // A wrong argument count prints the usage, while an unknown player, type or number each
        // get their own message.
        has(run("console /sc give Alex"), "Usage: /jaldatix give");
        has(run("console /sc give Nobody normal"), "Player not found!");
        has(run("console /sc give Alex gold"), "Invalid type!");
        has(run("console /sc give Alex normal ten"), "Invalid number!");
        has(run("Alex /sc nothing"), "Unknown command. Use /jaldatix help");
    }

    @Test
    void listInfoAndStats() throws Exception {
        startWithChest();
        run("drop 1 64 1 DIAMOND 3", "tick 20");
        // Three diamonds sold for $30.00, which is $10 each.
        has(run("Alex /sc list"), "Your Sell Chests (1):", "NORMAL §7at §fworld, 0, 64, 0", "$30.00");
        has(run("Bob /sc list"), "You have no sell chests.");
        // info reads the block Alex is looking at, so it needs one, and it refuses any block that
        // is not a sell chest.
        has(run("Alex /sc info"), "Look at a sell chest!");
        run("setblock 3 64 3 STONE", "Alex look 3 64 3");
        has(run("Alex /sc info"), "That is not a sell chest!");
        run("Alex look 0 64 0");
        // Collected and sold are both 3 because the whole drop sold at the base 1.0x multiplier.
        has(run("Alex /sc info"), "Type: §aNORMAL", "Owner: §fAlex", "Earnings: §a$30.00", "Items Sold: §f3",
                "Items Collected: §f3", "Multiplier: §e1.0x", "Status: §aSelling");
        has(run("Alex /sc stats"), "Chests: §f1", "Earnings: §a$30.00", "Items Sold: §f3", "Transactions: §f1");
        // Player-only commands answer the console with a refusal.
        has(run("console /sc list"), "Only players can use this command!");
    }

    @Test
    void boostIsBroadcastShownAndEndsByItself() throws Exception {
        startWithChest();
        has(run("Steve /sc boost"), "No boost active.", "Usage: /jaldatix boost");
        // Boost minutes must lie within 1–1440, a full day, and the values just outside both ends
        // are refused.
        has(run("Steve /sc boost 0"), "Enter 1-1440 minutes.");
        has(run("Steve /sc boost 1441"), "Enter 1-1440 minutes.");
        has(run("Steve /sc boost soon"), "Invalid number!");
        has(run("Alex /sc boost 5"), "You do not have permission");
        // A boost is broadcast to everyone and also confirmed to the sender.
        has(run("Steve /sc boost 1"), "[broadcast]", "pay double for 1 minutes", "Boost activated for 1 minutes!");
        // While a boost runs, boost with no argument reports it, and holograms carry a boost line.
        has(run("Steve /sc boost", "holograms"), "BOOST ACTIVE ✦ §7", "BOOST ACTIVE! ✦");
        // 1200 ticks at 20 per second make 60 seconds, so the 1-minute boost ends by itself and
        // broadcasts that.
        has(run("tick 1200"), "[broadcast] §6[JaldaTix] §r§cThe sell boost has ended.");
        hasNot(run("holograms"), "BOOST ACTIVE");
        run("Steve /sc boost 30");
        // end stops the 30-minute boost early with the same ended broadcast, after which no boost
        // is reported.
        has(run("Steve /sc boost end", "Steve /sc boost"), "Boost stopped!", "sell boost has ended", "No boost active.");
    }

    @Test
    void resetZeroesThatPlayersChestStatistics() throws Exception {
        startWithChest();
        run("drop 1 64 1 DIAMOND 3", "tick 20");
        // reset zeroes earnings, items sold and transactions for every chest Alex owns, here one.
        has(run("Steve /sc reset Alex", "Alex /sc stats"), "Reset earnings for 1 chests of Alex", "Earnings: §a$0.00",
                "Items Sold: §f0", "Transactions: §f0");
        // A known player with no chests and an unknown name get different answers.
        has(run("Steve /sc reset Bob"), "Bob has no chests.");
        has(run("Steve /sc reset Nobody"), "Player not found!");
        has(run("Steve /sc reset"), "Usage: /jaldatix reset <player>");
    }

    @Test
    void reloadRereadsConfigAndRebuildsHolograms() throws Exception {
        startWithChest();
        // With height-offset 1.5 the hologram hangs at y 65.5 over the chest at 64.
        has(run("holograms"), "at world 0.5 65.5 0.5");
        java.nio.file.Path file = dir.resolve("plugins/JaldaTix/config.yml");
        // The config is rewritten on disk so that reload has new values to read.
        java.nio.file.Files.writeString(file, java.nio.file.Files.readString(file)
                .replace("height-offset: 1.5", "height-offset: 3.0").replace("&6[JaldaTix] &r", "&b[Sell] "));
        // After reload the hologram moves to 67.0, the chest's y plus 3.0, and messages carry the
        // new prefix.
        has(run("Steve /sc reload", "holograms", "Alex /sc give Alex normal"), "Config reloaded!",
                "at world 0.5 67.0 0.5", "§b[Sell] §cYou do not have permission");
        // Reload itself requires permission.
        has(run("Alex /sc reload"), "You do not have permission");
    }

    @Test
    void adminOpensThePanelForPlayersOnly() throws Exception {
        start();
        run("join Steve op", "join Alex");
        has(run("Steve /sc admin", "Steve show"), "[show] §c§lAdmin Panel §7(Page 1)");
        has(run("Steve close", "Steve /sc adminpanel", "Steve show"), "§c§lJaldaTix Admin Panel");
        has(run("console /sc admin"), "Only players can use this command!");
        has(run("Alex /sc admin"), "You do not have permission");
    }

    @Test
    void tabCompletionFollowsPermission() throws Exception {
        start();
        run("join Steve op", "join Alex");
        // An empty argument lists all nine subcommands for an operator.
        has(run("Steve tab /sc \"\""), "[tab] help, list, info, stats, give, reset, boost, adminpanel, reload");
        has(run("Steve tab /sc re"), "[tab] reset, reload");
        // Alex sees only the four player subcommands and, below, gets no boost suggestions at all.
        has(run("Alex tab /sc \"\""), "[tab] help, list, info, stats\n");
        // After give, the online players whose names start with the typed text are offered.
        has(run("Steve tab /sc give A"), "[tab] Alex\n");
        has(run("Steve tab /sc give Alex \"\""), "[tab] normal, premium");
        has(run("Steve tab /sc boost \"\""), "[tab] 5, 10, 15, 30, 60, 120, stop");
        has(run("Alex tab /sc boost \"\""), "[tab] \n");
    }
}
