/*
 * Drives the admin panel as the operator Steve by passing scripted steps to run and checking the
 * returned text for pieces that must or must not appear. A click names an inventory slot and may
 * add a click type, and LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT or MIDDLE on one slot reach different
 * actions. Destructive buttons open a confirm view, where slot 11 confirms. Order inside each test
 * matters because every click acts on whatever view the step before left open.
 */
package com.jaldatix;

import org.junit.jupiter.api.Test;

class AdminTest extends ServerTest {

    @Test
    void panelPagesAndOpensChests() throws Exception {
        start();
        run("join Steve op", "console /sc give Steve normal 64");
        // Chests go every third block along x, from 0 to 108, so 37 separate chests exist. That is
        // one more than a page holds, which forces a second page.
        for (int i = 0; i < 37; i++) run("Steve place " + (i * 3) + " 64 0");
        run("Steve /sc admin");
        has(run("Steve show"), "§7Total Chests: §f37", "§ePage 1/2", "§eNext Page »");
        // Slot 53 turns to page 2, where the 37th chest sits alone in slot 9. An empty slot 10
        // shows that page 1 took exactly 36, filling slots 9 through 44.
        has(run("Steve click 53", "Steve show"), "(Page 2)", "§e« Previous Page", "slot 9: CHEST");
        hasNot(run("Steve show"), "slot 10: CHEST");
        // Slot 45 goes back a page, and the 36th chest in slot 44 confirms the page boundary.
        has(run("Steve click 45", "Steve show"), "(Page 1)", "slot 44: CHEST");
        // Slot 9 opens the first chest's own admin view, whose title falls back to type and plugin
        // name while no nickname is set.
        has(run("Steve click 9", "Steve show"), "[show] §c§lAdmin: NORMAL JaldaTix", "§eChange Chest Type");
        // Slot 49 in a chest view returns to the list on the page it came from.
        has(run("Steve click 49", "Steve show"), "(Page 1)");
    }

    @Test
    void panelGlobalActions() throws Exception {
        startWithChest();
        run("Steve /sc admin");
        // Slot 46 starts a server-wide boost whose length depends on the click: a plain click
        // gives 10 minutes, RIGHT 30 and SHIFT_LEFT 60, while SHIFT_RIGHT ends it.
        has(run("Steve click 46"), "pay double for 10 minutes");
        has(run("Steve click 46 RIGHT"), "pay double for 30 minutes");
        has(run("Steve click 46 SHIFT_LEFT", "Steve show"), "pay double for 60 minutes", "§aActive §7(");
        has(run("Steve click 46 SHIFT_RIGHT"), "The sell boost has ended.");
        // Pausing everything passes through the confirm view and reports how many chests it
        // paused, here Alex's single chest.
        has(run("Steve click 47", "Steve click 11"), "Paused §f1 §cchests server-wide.");
        has(run("Alex /sc list"), "[PAUSED]");
        // Resuming needs no confirmation: one click on slot 48 clears the paused mark in Alex's
        // list.
        has(run("Steve /sc admin", "Steve click 48", "Alex /sc list"), "Resumed all chests.");
        hasNot(run("Alex /sc list"), "[PAUSED]");
        has(run("Steve click 51"), "Config reloaded!");
        has(run("Steve click 50", "Steve click 11", "holograms"), "All holograms hidden!");
        // Twenty ticks later no hologram has come back, so the periodic refresh leaves holograms
        // hidden this way alone.
        hasNot(run("tick 20", "holograms"), "[hologram]");
    }

    @Test
    void deleteAllKeepsWipeImmuneChests() throws Exception {
        startWithChest();
        // Bob's chest gives delete-all a second target beside Alex's.
        run("console /sc give Bob normal", "Bob place 9 64 9");
        run("Steve /sc admin", "Steve show");
        // This route through the advanced tab makes one of the two chests immune to global wipes,
        // so delete-all removes only the other and the total drops from 2 to 1.
        adminView("5", "26");
        run("Steve /sc admin", "Steve click 52");
        has(run("Steve click 11", "Alex /sc list", "Bob /sc list"), "Deleted 1 chests!");
        has(run("Steve /sc admin", "Steve show"), "§7Total Chests: §f1");
    }

    @Test
    void coreTab() throws Exception {
        startWithChest();
        adminView();
        // RIGHT on slot 22 switches the type straight to PREMIUM. LEFT followed by slot 32 brings
        // up the downgrade back to NORMAL.
        has(run("Steve click 22 RIGHT", "Steve show"), "§7Current: §dPREMIUM");
        has(run("Steve click 22 LEFT", "Steve click 32", "Steve show"), "§7§lDowngrade to NORMAL");
        run("Steve click 32");
        // Slot 21 hides this chest's hologram, and after 20 ticks none is listed.
        run("Steve click 21", "tick 20");
        hasNot(run("holograms"), "[hologram]");
        run("Steve click 21 SHIFT_LEFT", "Steve click 21", "tick 20");
        has(run("holograms"), "[hologram]");
        run("Alex close", "join Alex");
        // Slot 24 moves the admin to the chest: the chest block is at 0 64 0, and the printed
        // position is the block centre one higher, 0.5 65.0 0.5.
        has(run("Steve click 24", "Steve inv"), "at world 0.5 65.0 0.5");
        adminView();
        // Slot 25 does the reverse and pulls the owner to the same spot.
        has(run("Steve click 25", "Alex inv"), "Summoned owner.", "at world 0.5 65.0 0.5");
        adminView();
        // Slot 33 hands the owner a chest item of the chest's current type.
        has(run("Steve click 33", "Alex inv"), "Item given.", "NORMAL Sell Chest");
        run("drop 1 64 1 DIAMOND 2", "tick 20", "drop 1 64 1 DIAMOND 3", "Steve click 30");
        // Slot 30 sells what storage holds at once, so pressing it again straight away finds
        // nothing.
        has(run("Steve click 30"), "No sellable items.");
        adminView("35");
        // Slot 35 plus confirm deletes the chest outright, which also drops it from the owner's
        // list.
        has(run("Steve click 11", "holograms"), "Sell chest deleted.");
        hasNot(run("Alex /sc list"), "Your Sell Chests");
    }

    @Test
    void economyTab() throws Exception {
        startWithChest();
        // Ten diamonds are sold on the tick so that there are earnings for slot 18 to wipe.
        run("drop 1 64 1 DIAMOND 10", "tick 20");
        adminView("3");
        // Slot 18 zeroes the chest's earnings, and Alex's stats then report $0.00.
        has(run("Steve click 18", "Alex /sc stats"), "Earnings: §a$0.00");
        // Slot 20 holds the tax rate: RIGHT and SHIFT_RIGHT together raise it to 6.00%, and two
        // LEFT clicks bring it back to 0.00%.
        has(run("Steve click 20 RIGHT", "Steve click 20 SHIFT_RIGHT", "Steve show"), "§7Current: §f6.00%");
        has(run("Steve click 20 LEFT", "Steve click 20 LEFT", "Steve show"), "§7Current: §f0.00%");
        // Slot 21 holds the sell multiplier: RIGHT plus SHIFT_RIGHT read 0.6x, and MIDDLE clears
        // the override back to Default.
        has(run("Steve click 21 RIGHT", "Steve click 21 SHIFT_RIGHT", "Steve show"), "§7Current: §e0.6x");
        has(run("Steve click 21 MIDDLE", "Steve show"), "§7Current: §e§8Default");
        // SHIFT_RIGHT on slot 23 sets the earnings cap to $10000.00. MIDDLE removes it, and it
        // then shows as Unlimited.
        has(run("Steve click 23 SHIFT_RIGHT", "Steve show"), "§7Current: §a$10000.00");
        has(run("Steve click 23 MIDDLE", "Steve show"), "§eEarnings Cap\" [§7Current: §8Unlimited");
        // Slot 24 holds the sell interval: SHIFT_RIGHT reads 120 seconds, and from there LEFT plus
        // SHIFT_LEFT lower it to 50, a total drop of 70.
        has(run("Steve click 24 SHIFT_RIGHT", "Steve show"), "§7Current: §f120 seconds");
        has(run("Steve click 24 LEFT", "Steve click 24 SHIFT_LEFT", "Steve show"), "§7Current: §f50 seconds");
        // Slot 25 caps the items sold per cycle: one RIGHT gives 64, and MIDDLE makes it
        // unlimited.
        has(run("Steve click 25 RIGHT", "Steve show"), "§eMax Items per Cycle\" [§7Current: §f64");
        has(run("Steve click 25 MIDDLE", "Steve show"), "§eMax Items per Cycle\" [§7Current: §8Unlimited");
        has(run("Steve click 28", "tick 20", "holograms"), "§a$0.00");
    }

    @Test
    void coopAndStatsTab() throws Exception {
        startWithChest();
        // Alex adds Bob as a co-op member before any sale. He does this with slot 20 and then 46
        // in his own menu, answering the name prompt in chat.
        run("Alex sneak on", "Alex right 0 64 0", "Alex click 20", "Alex click 46", "Alex chat Bob", "Alex close");
        run("drop 1 64 1 DIAMOND 10", "tick 20");
        adminView("4");
        // One tick sold all ten diamonds in a single transaction, so sold, collected and
        // transactions read 10, 10 and 1.
        has(run("Steve show"), "§7Items Sold: §f10", "§7Transactions: §f1", "§7Items Collected: §f10");
        has(run("Steve click 29"), "§7Transactions: §f1", "§7Items Sold: §f10");
        has(run("Steve click 23", "Steve click 18", "Steve show"), "[show] §8Co-op Members", "§7Total Earned: §a$0.00");
        adminView("4", "22");
        // Slot 22 plus confirm resets every statistic, bringing items sold and transactions to 0.
        has(run("Steve click 11", "Steve show"), "All statistics reset!", "§7Items Sold: §f0", "§7Transactions: §f0");
        has(run("Steve click 28", "Steve click 11"), "All co-op members removed.");
        // After slot 28 plus confirm removed every member, the co-op view counts 0 of the 3
        // allowed.
        has(run("Steve click 18", "Steve show"), "§7Members: §f0/3");
    }

    @Test
    void advancedTab() throws Exception {
        startWithChest();
        adminView("5");
        // One click on each slot from 18 through 26 flips every toggle once.
        for (int slot = 18; slot <= 26; slot++) run("Steve click " + slot);
        // Afterwards eight labels read green and Chunk Load Required reads red, so that toggle
        // ended in the opposite state from the rest.
        has(run("Steve show"), "§aAuto-Clear on Full", "§aOffline Selling", "§cChunk Load Required",
                "§aMaintenance Mode", "§aParticle Effects", "§aSound Effects", "§aEXP Drops", "§aGlobal Wipe Immunity");
        // Slots 28 and 29 each move a mode setting one step, here to WHITELIST and OWNER.
        has(run("Steve click 28", "Steve click 29", "Steve show"), "§7Current: WHITELIST", "§7Current: OWNER");
        has(run("Steve click 31", "Steve chat vip.use", "Steve show"), "§7Current: vip.use");
        // Typing clear at the permission prompt removes the requirement, which then shows as None.
        has(run("Steve click 31", "Steve chat clear", "Steve show"), "§eRequired Permission\" [§7Current: None");
    }
}
