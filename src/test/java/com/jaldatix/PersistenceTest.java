/*
 * Checks that chests survive a restart. One test sets many options, members and sales, then reads
 * them back after players rejoin. The other confirms that delete-all is saved as well. restart
 * returns the server's output, which reports how many chests were loaded.
 */
package com.jaldatix;

import org.junit.jupiter.api.Test;

class PersistenceTest extends ServerTest {

    @Test
    void aRestartBringsBackChestsWithSettingsCoopAndStorage() throws Exception {
        startWithChest();
        run("Alex sneak on", "Alex right 0 64 0", "Alex click 20", "Alex click 46", "Alex chat Bob", "Alex click 19 DROP",
                "Alex click 20", "Alex close", "drop 1 64 1 DIRT 7", "drop 1 64 1 DIAMOND 10", "tick 20");
        run("Steve /sc admin", "Steve click 9", "Steve click 31", "Steve chat Farm", "Steve click 3", "Steve click 20 RIGHT",
                "Steve click 23 RIGHT", "Steve click 25 RIGHT", "Steve click 4", "Steve click 19", "Steve click 20",
                "Steve click 21", "Steve click 5", "Steve click 24", "Steve close");
        run("drop 1 64 1 DIAMOND 10", "tick 20");
        has(restart(), "Loaded 1 sell chests");
        has(run("holograms"), "§7Owner: §fAlex");
        run("join Steve op", "join Alex", "join Bob");
        // Items collected, 27, counts seven dirt and two batches of ten diamonds, while sold (20)
        // and transactions (2) count only the diamond sales.
        has(run("Alex look 0 64 0", "Alex /sc info", "Alex /sc stats"), "Nickname: §fFarm", "Items Sold: §f20",
                "Items Collected: §f27", "Transactions: §f2", "Co-op: §f1/3");
        run("join Carl");
        // Carl is not a member but gets in because public view was turned on before the restart,
        // and the seven dirt are still stored.
        has(run("Carl right 0 64 0", "Carl show"), "[show] §8JaldaTix Storage", "DIRT x7");
        has(run("Carl close", "Alex sneak on", "Alex right 0 64 0", "Alex click 20", "Alex show"), "§7Total Earned: §a$19.50",
                "§7Access (GUI): §aYes", "§7Break Chest: §aYes");
        run("Steve /sc admin", "Steve click 9", "Steve click 3");
        has(run("Steve show"), "§7Current: §f5.00%", "§7Current: §a$1000.00", "§eMax Items per Cycle\" [§7Current: §f64");
        has(run("Steve click 4", "Steve show"), "§aPublic View", "§aOwner Notifications", "§aCo-op Notifications",
                "§4§lADMIN LOCKED");
        // Owner notifications and sound survived, so the next sale messages Alex and plays a
        // sound.
        has(run("drop 1 64 1 DIAMOND 1", "tick 20"), "[to Alex] §6[JaldaTix] §r§aYour sell chest earned", "[effect] sound");
    }

    @Test
    void deleteAllStaysDeletedAfterARestart() throws Exception {
        startWithChest();
        run("Steve /sc admin", "Steve click 52", "Steve click 11");
        has(restart(), "Loaded 0 sell chests");
    }
}
