/*
 * Drives the owner's chest menu, its co-op and permission screens, confirm views and storage. Each
 * step goes through the helper menu, which closes whatever is open, turns sneaking on and
 * right-clicks the chest at 0 64 0, so it starts from a fresh chest menu. Assertions read chat,
 * the open view, balances and inventories, and [show] Crafting means no menu is open. The last
 * tests check that chat prompts and confirm views end together with their menu.
 */
package com.jaldatix;

import org.junit.jupiter.api.Test;

class MenuTest extends ServerTest {

    void menu(String who) {
        run(who + " close", who + " sneak on", who + " right 0 64 0");
    }

    @Test
    void chestMenuButtons() throws Exception {
        startWithChest();
        // The value typed after economy slot 30 keeps the tick below from selling the diamonds, so
        // they are still in storage for the Sell button in slot 24.
        run("Steve /sc admin", "Steve click 9", "Steve click 3", "Steve click 30", "Steve chat 1000");
        run("drop 1 64 1 DIAMOND 10", "tick 20");
        menu("Alex");
        // Ten diamonds at $10 sell for $100.00, which is paid into Alex's balance.
        has(run("Alex click 24", "balance Alex"), "Sold for §e$100.00", "[balance] Alex 100.00");
        // Selling empties storage, so a second press finds nothing.
        has(run("Alex click 24"), "No sellable items in this chest.");
        // Slot 29 carries four toggles chosen by click type: SHIFT_RIGHT for notifications,
        // SHIFT_LEFT for pause, RIGHT for the hologram and LEFT for active.
        has(run("Alex click 29 SHIFT_RIGHT", "Alex show"), "Notifications enabled.", "§7Notifications: §aOn");
        has(run("Alex click 29 SHIFT_LEFT", "Alex show"), "Selling paused.", "§7Paused: §cYes", "§c⏸ Selling Paused");
        has(run("Alex click 29 RIGHT", "Alex show", "holograms"), "§7Hologram: §cHidden");
        // Hiding removes the hologram itself, not only its text.
        hasNot(run("holograms"), "[hologram]");
        has(run("Alex click 29 LEFT", "Alex show"), "Chest deactivated.", "§7Active: §cNo");
        has(run("Alex click 20", "Alex show"), "[show] §8Co-op Members");
        // Slot 49 goes back one level: from co-op to the chest menu, then from the chest menu to
        // no menu at all.
        has(run("Alex click 49", "Alex show"), "[show] §8JaldaTix Menu");
        has(run("Alex click 49", "Alex show"), "[show] Crafting");
        menu("Alex");
        has(run("Alex click 22", "Alex show"), "[show] §8JaldaTix Storage");
        run("Alex close", "Alex /sc admin");
        // Alex lacks admin rights, so /sc admin opens nothing.
        has(run("Alex show"), "[show] Crafting");
    }

    @Test
    void adminLocksStopTheOwnerUntilShiftClickUnlocks() throws Exception {
        startWithChest();
        run("Steve /sc admin", "Steve click 9");
        // Slot 20 in the admin chest view pauses and locks in one step, and the lore says
        // shift-click only unlocks.
        has(run("Steve click 20", "Steve show"), "§aPaused", "§4§lADMIN LOCKED", "§7Shift-Click: §fUnlock only");
        menu("Alex");
        // While the lock holds, the owner's pause toggle is refused and the chest stays paused.
        has(run("Alex click 29 SHIFT_LEFT", "Alex show"), "ZÁROLVA!", "§7Paused: §cYes");
        // Shift-click lifts the lock but keeps the pause, so the owner's next toggle resumes
        // selling.
        has(run("Steve click 20 SHIFT_LEFT", "Steve show"), "Feloldva!", "§aPaused", "Not locked - owner can also toggle");
        has(run("Alex click 29 SHIFT_LEFT"), "Selling resumed.");
    }

    @Test
    void removeChestAsksToConfirmAndReturnsTheItems() throws Exception {
        startWithChest();
        run("drop 1 64 1 DIRT 4", "tick 20");
        menu("Alex");
        // Removal goes through a confirm view, where slot 11 confirms and slot 15 cancels.
        has(run("Alex click 33", "Alex show"), "[show] §c§lConfirm: Remove Chest", "§a§lCONFIRM", "§c§lCANCEL");
        // Cancel closes the menu and keeps the chest.
        has(run("Alex click 15", "Alex show"), "[show] Crafting");
        menu("Alex");
        // Confirming deletes the chest and gives back its four dirt.
        has(run("Alex click 33", "Alex click 11", "Alex inv", "holograms"), "Sell chest deleted.", "DIRT x4");
        hasNot(run("holograms", "Alex /sc list"), "[hologram]", "Your Sell Chests");
        // No prompt lingers after the deletion, so chat reaches Bob.
        has(run("Alex chat hello"), "[to Bob] <Alex> hello");
    }

    @Test
    void storageOpenedFromAMenuLetsItemsBeTaken() throws Exception {
        startWithChest();
        // A value of 100000 keeps the tick from selling the 64 diamonds, so they stay in storage.
        run("drop 1 64 1 DIRT 4", "drop 1 64 1 DIAMOND 64", "Steve /sc admin", "Steve click 9", "Steve click 3",
                "Steve click 30", "Steve chat 100000", "tick 20");
        menu("Alex");
        run("Alex click 22");
        // Taking items out of storage moves them to the inventory without selling them, so Alex's
        // balance stays 0.00.
        has(run("Alex click 0", "Alex click 1", "Alex inv", "balance Alex"), "DIAMOND x64", "DIRT x4", "[balance] Alex 0.00");
        run("Steve /sc admin", "Steve click 9", "Steve click 28", "drop 1 64 1 DIRT 2", "tick 20");
        // An admin who reaches storage through the admin views can take items too, here the two
        // dirt into slot 0.
        has(run("Steve click 24", "Steve click 33", "Steve click 35", "Steve click 0", "Steve show", "Steve inv"),
                "[show] §8JaldaTix Storage", "[inv] slot 0: DIRT x2");
    }

    @Test
    void coopMenuAddsUpToTheLimitRemovesAndSplits() throws Exception {
        startWithChest();
        run("join Carl", "join Dan");
        menu("Alex");
        // Slot 20 opens the co-op list, and slot 46 asks for a name in chat.
        run("Alex click 20", "Alex click 46");
        has(run("Alex chat Nobody"), "Player not found or offline!");
        // The owner cannot add himself.
        has(run("Alex chat Alex"), "Owner cannot be in co-op!");
        has(run("Alex chat Bob", "Alex show"), "Added §fBob §ato co-op!", "§bBob", "§7Members: §f1/3");
        run("Alex click 46", "Alex chat Carl", "Alex click 46", "Alex chat Dan");
        has(run("Alex show"), "§7Members: §f3/3", "§bCarl", "§bDan");
        // At 3 of 3 the add button disappears.
        hasNot(run("Alex show"), "Add Co-op Member");
        // An equal split over the owner and three members gives 100% / 4 = 25.00% each.
        has(run("Alex click 32", "Alex show"), "Equal split applied!", "§7Owner's Share: §a25.00%");
        // MIDDLE on a member removes them, and the owner's share rises from 25% to 50.00% by
        // taking the removed member's 25%.
        has(run("Alex click 21 MIDDLE", "Alex show"), "Member removed!", "§7Members: §f2/3", "§7Owner's Share: §a50.00%");
        has(run("Alex click 37", "Alex click 39", "Alex show"), "§eSell Notifications", "§7Status: §aEnabled",
                "FIREWORK_ROCKET");
        // DROP on a member opens their permission editor, where GUI access starts off.
        has(run("Alex click 19 DROP", "Alex show"), "[show] §8Edit Permissions", "§7Access (GUI): §c✘");
        // Slots 10 and 12 grant one permission each, slot 22 revokes all of them and slot 20
        // grants all of them.
        has(run("Alex click 10", "Alex show"), "§7Access (GUI): §a✔", "§7Break Chest: §c✘");
        has(run("Alex click 12", "Alex show"), "§7Break Chest: §a✔");
        has(run("Alex click 22", "Alex show"), "§7Access (GUI): §c✘", "§7Break Chest: §c✘");
        has(run("Alex click 20", "Alex show"), "§7Access (GUI): §a✔", "§7Break Chest: §a✔");
        // Slot 31 leaves the editor and returns to the co-op list.
        has(run("Alex click 31", "Alex show"), "[show] §8Co-op Members");
    }

    @Test
    void chatAddsKeepTheOwnerMinimumShare() throws Exception {
        startWithChest();
        run("join Carl", "join Dan");
        menu("Alex");
        run("Alex click 20", "Alex click 46", "Alex chat Bob");
        // Eight SHIFT_RIGHT clicks on Bob raise his share until adding anyone else would put the
        // owner below the minimum.
        for (int i = 0; i < 8; i++) run("Alex click 19 SHIFT_RIGHT");
        has(run("Alex click 46", "Alex chat Carl"), "[to Alex] §cCannot add – owner minimum share limit reached!");
        run("Alex chat cancel", "Alex click 20", "Alex click 19");
        // The operator's force add from the admin co-op view puts Dan in despite that limit.
        run("Steve /sc admin", "Steve click 9", "Steve click 4", "Steve click 25", "Steve chat Dan");
        menu("Alex");
        // Dan is listed among 2 of 3 members, with the owner left at 10.00%.
        has(run("Alex click 20", "Alex show"), "§7Members: §f2/3", "§7Owner's Share: §a10.00%", "§bDan");
        // A $100 sale of ten diamonds pays the owner 10.00%, the $10.00 balance.
        has(run("Alex close", "drop 1 64 1 DIAMOND 10", "tick 20", "balance Alex"), "[balance] Alex 10.00");
    }

    @Test
    void menuStateDoesNotOutliveItsMenu() throws Exception {
        startWithChest();
        menu("Alex");
        // Closing a confirm view ends it, so the next chat line is ordinary chat and no menu
        // reopens.
        has(run("Alex click 33", "Alex close", "Alex chat two", "Alex show"), "[to Bob] <Alex> two", "[show] Crafting");
        // A pending prompt from slot 31 does not stop Alex, now not sneaking, from opening storage
        // and taking the dirt.
        run("drop 1 64 1 DIRT 3", "tick 20", "Alex right 0 64 0", "Alex click 31", "Alex sneak off", "Alex right 0 64 0");
        has(run("Alex click 0", "Alex inv"), "[inv] slot 0: DIRT x3");
        adminView();
        has(run("Steve show"), "§7ID: §f", "§7Multiplier: §e1.0x", "[ Page 3 ]", "[ Search ]");
        // From the list, slot 47 opens a confirm, and slot 15 cancels it and closes the panel.
        has(run("Steve click 49", "Steve click 47", "Steve click 15", "Steve show"), "[show] Crafting");
    }

    @Test
    void confirmCancelReturnsAnAdminToTheChestView() throws Exception {
        startWithChest();
        run("drop 1 64 1 DIRT 4", "tick 20", "Steve /sc admin", "Steve click 9");
        // Cancel on an admin's confirm returns to the admin chest view instead of closing it.
        has(run("Steve click 29", "Steve click 15", "Steve show"), "[show] §c§lAdmin: NORMAL JaldaTix");
        // Confirming the storage clear returns there as well.
        has(run("Steve click 29", "Steve click 11", "Steve show"), "Storage cleared!", "[show] §c§lAdmin: NORMAL JaldaTix");
        has(run("Steve close", "Steve chat hello"), "[to Alex] <Steve> hello");
        // The dirt is gone from storage.
        hasNot(run("Alex right 0 64 0", "Alex show"), "DIRT");
    }
}
