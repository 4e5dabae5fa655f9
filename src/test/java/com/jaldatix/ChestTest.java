/*
 * Checks the life of a placed sell chest. This covers permission and per-player limits on placing,
 * and who may open storage or the menu by right-click. It also covers left-click removal, which
 * hands back the chest and its contents, and the chest's resistance to breaking and explosions.
 * Assertions read chat, block types, holograms, inventories and the saved chests.yml.
 */
package com.jaldatix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ChestTest extends ServerTest {

    @Test
    void placingMakesASavedChestWithAHologram() throws Exception {
        start();
        run("join Alex", "console /sc give Alex premium");
        // The premium item is an ENDER_CHEST, as CommandTest shows, yet the placed block is a
        // CHEST. The item is gone from the inventory, so placing used it up.
        has(run("Alex place 0 64 0", "block 0 64 0", "holograms", "Alex inv"), "Placed §dPREMIUM §aSell Chest!",
                "[block] CHEST", "§d§lPREMIUM Sell Chest | §7Owner: §fAlex | §a$0.00");
        hasNot(run("Alex inv"), "ENDER_CHEST");
        // The new chest is written to chests.yml straight away, together with its type.
        assertTrue(Files.readString(dir.resolve("plugins/JaldaTix/chests.yml")).contains("type: PREMIUM"));
    }

    @Test
    void placingNeedsTheCreatePermission() throws Exception {
        start();
        run("join Alex", "console /sc give Alex normal", "Alex perm jaldatix.create.normal false");
        // Without jaldatix.create.normal nothing is placed: the block stays AIR and the item
        // remains in slot 0.
        has(run("Alex place 0 64 0", "block 0 64 0", "holograms", "Alex inv"), "You do not have permission",
                "[block] AIR", "slot 0: CHEST x1");
        hasNot(run("holograms"), "[hologram]");
    }

    @Test
    void placingStopsAtThePerPlayerLimitUnlessBypassed() throws Exception {
        // The per-player limits are lowered to 1 normal and 0 premium for this test.
        config("normal: 10\n    premium: 10", "normal: 1\n    premium: 0");
        start();
        run("join Alex", "console /sc give Alex normal 3", "Alex place 0 64 0");
        has(run("Alex place 2 64 0", "block 2 64 0"), "You have reached your sell chest limit!", "[block] AIR");
        run("console /sc give Alex premium 2", "Alex hold 1");
        // With premium set to 0 two premium chests still go down, so a 0 limit does not block
        // placing.
        has(run("Alex place 4 64 0", "Alex place 6 64 0"), "Placed §dPREMIUM", "Placed §dPREMIUM");
        run("Alex hold 0", "Alex perm jaldatix.bypass.limit true");
        // jaldatix.bypass.limit lets a second normal chest past the limit of 1.
        has(run("Alex place 2 64 0"), "Placed §aNORMAL");
    }

    @Test
    void rightClickOpensStorageForOwnerMemberPublicAndAdmin() throws Exception {
        startWithChest();
        has(run("Alex right 0 64 0", "Alex show"), "[show] §8JaldaTix Storage");
        // Bob has no rights here, so he is left with no menu open, shown as Crafting.
        has(run("Bob right 0 64 0", "Bob show"), "This is not your sell chest!", "[show] Crafting");
        has(run("Steve right 0 64 0", "Steve show"), "[show] §8JaldaTix Storage");
        // DROP on Bob's slot 19 opens his permission editor. His GUI access starts off there, so
        // he is still refused.
        run("Alex sneak on", "Alex right 0 64 0", "Alex click 20", "Alex click 46", "Alex chat Bob", "Alex click 19 DROP");
        has(run("Bob right 0 64 0"), "This is not your sell chest!");
        // Slot 10 in that editor grants GUI access, after which Bob can open storage.
        run("Alex click 10");
        has(run("Bob right 0 64 0", "Bob show"), "[show] §8JaldaTix Storage");
        run("join Carl");
        // Carl is neither owner nor member and is refused.
        has(run("Carl right 0 64 0"), "This is not your sell chest!");
        // Slot 19 in the chest's admin access view turns on public view, after which anyone, Carl
        // included, can open storage.
        run("Steve close", "Steve /sc admin", "Steve click 9", "Steve click 4", "Steve click 19");
        has(run("Carl right 0 64 0", "Carl show"), "[show] §8JaldaTix Storage");
    }

    @Test
    void lockMaintenanceAndRequiredPermissionRefuseAllButAdmins() throws Exception {
        startWithChest();
        run("Steve /sc admin", "Steve click 9", "Steve click 19");
        // An admin lock blocks the owner's right- and left-clicks alike with the lock message,
        // while the operator still gets in.
        has(run("Alex right 0 64 0", "Alex left 0 64 0"), "ZÁROLVA!", "ZÁROLVA!");
        has(run("Steve right 0 64 0", "Steve show"), "JaldaTix Storage");
        // A second click on slot 19 lifts the lock, and slot 22 on tab 5 then turns on
        // maintenance, which blocks the owner with its own message.
        run("Steve close", "Steve /sc admin", "Steve click 9", "Steve click 19", "Steve click 5", "Steve click 22");
        has(run("Alex right 0 64 0"), "KARBANTARTÁS ALATT!");
        // Maintenance goes off with another click on slot 22, and a required permission is set in
        // its place.
        run("Steve click 22", "Steve click 31", "Steve chat vip.chest");
        has(run("Alex right 0 64 0"), "Nincs megfelelő jogosultságod");
        run("Alex perm vip.chest true");
        // Granting that permission lets Alex in again.
        has(run("Alex right 0 64 0", "Alex show"), "[show] §8JaldaTix Storage");
    }

    @Test
    void sneakRightClickOpensTheChestMenu() throws Exception {
        startWithChest();
        run("Alex sneak on", "Bob sneak on");
        // Sneaking changes right-click from storage to the chest menu, and only for the owner.
        has(run("Alex right 0 64 0", "Alex show"), "[show] §8JaldaTix Menu", "§a§lNORMAL JaldaTix", "§eSettings");
        has(run("Bob right 0 64 0"), "This is not your sell chest!");
    }

    @Test
    void leftClickRemovesTheChestAndReturnsEverything() throws Exception {
        startWithChest();
        run("drop 1 64 1 DIRT 5", "tick 20");
        // A non-owner's left click is refused and the block stays.
        has(run("Bob left 0 64 0", "block 0 64 0"), "This is not your sell chest!", "[block] CHEST");
        // The owner's left click returns the chest item to slot 0 and its five dirt to slot 1. It
        // also removes the hologram and erases the entry from chests.yml.
        has(run("Alex left 0 64 0", "block 0 64 0", "Alex inv", "holograms"), "Sell chest removed.", "[block] AIR",
                "slot 0: CHEST x1 \"§a§lNORMAL Sell Chest\"", "slot 1: DIRT x5");
        hasNot(run("holograms"), "[hologram]");
        hasNot(Files.readString(dir.resolve("plugins/JaldaTix/chests.yml")), "owner:");
        run("console /sc give Alex normal", "Alex place 0 64 0");
        // An operator may remove someone else's chest too, and the item goes to Steve.
        has(run("Steve left 0 64 0", "block 0 64 0", "Steve inv"), "[block] AIR", "NORMAL Sell Chest");
    }

    @Test
    void breakingAndExplosionsLeaveTheChestStanding() throws Exception {
        startWithChest();
        // Stone beside the sell chest shows what an explosion destroys, and a plain chest at 5 64
        // 5 serves as the comparison.
        run("setblock 1 64 0 STONE", "setblock 5 64 5 CHEST", "setblock 6 64 5 STONE");
        // Breaking a sell chest is stopped even for its owner, while the plain chest breaks
        // normally.
        has(run("Alex break 0 64 0", "block 0 64 0"), "[block] CHEST");
        has(run("Alex break 5 64 5", "block 5 64 5"), "[block] AIR");
        // An explosion destroys the stone next to it but leaves the sell chest standing.
        has(run("explode 0 64 0 2", "block 0 64 0", "block 1 64 0"), "[block] CHEST\n[block] AIR");
        run("setblock 1 64 0 STONE");
        // The block variant of the explosion gives the same result.
        has(run("explode 0 64 0 2 block", "block 0 64 0", "block 1 64 0"), "[block] CHEST\n[block] AIR");
    }
}
