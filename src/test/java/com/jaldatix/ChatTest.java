/*
 * Covers the chat prompts that some buttons open. After such a click the player's next chat line
 * is taken as the answer rather than sent to others. Once the prompt finishes or is cancelled,
 * chat goes out normally again, which the [to ...] lines show. The tests check bad answers that
 * keep a prompt open, numbers that are clamped, and cancel in any letter case.
 */
package com.jaldatix;

import org.junit.jupiter.api.Test;

class ChatTest extends ServerTest {

    @Test
    void transferOwnershipByChat() throws Exception {
        startWithChest();
        run("Alex sneak on", "Alex right 0 64 0");
        has(run("Alex click 31"), "Type the new owner's name in chat:");
        // An unknown name is refused, but the prompt stays open, so the next line, Bob, still
        // completes the transfer.
        has(run("Alex chat Nobody"), "Player not found or offline!");
        has(run("Alex chat Bob", "Bob /sc list", "tick 20", "holograms"), "Transferred ownership to §fBob§a!",
                "Your Sell Chests (1):", "§7Owner: §fBob");
        // The prompt has finished, so this line reaches Bob as ordinary chat.
        has(run("Alex chat hi"), "[to Bob] <Alex> hi");
        adminView("23");
        has(run("Steve chat Alex", "Steve show"), "Transferred ownership to §fAlex", "§7Owner: §fAlex");
    }

    @Test
    void forceAddIgnoresTheCoopLimit() throws Exception {
        startWithChest();
        adminView("4", "30");
        // A co-op limit override of 0 keeps the owner's own chat add from succeeding.
        has(run("Steve chat 0"), "Coop limit override set to 0");
        run("Alex sneak on", "Alex right 0 64 0", "Alex click 20", "Alex click 46");
        hasNot(run("Alex chat Bob"), "Added");
        adminView("4", "25");
        // The admin's force add still puts Bob in, regardless of that override.
        has(run("Steve chat Bob", "Steve show"), "Added §fBob §ato co-op!", "§eManage Co-op", "§7Members: §f1/3");
    }

    @Test
    void nicknameSearchAndNotes() throws Exception {
        startWithChest();
        adminView("31");
        has(run("Steve chat Diamond Farm", "Steve show", "Alex /sc list"), "Nickname updated!",
                "[show] §c§lAdmin: Diamond Farm", "§a• Diamond Farm §7at");
        adminView("31");
        has(run("Steve chat clear", "Steve show"), "[show] §c§lAdmin: NORMAL JaldaTix");
        adminView("8");
        has(run("Steve chat hologram", "Steve show"), "§aSearch Results For:", "§ehologram");
        has(run("Steve click 40", "Steve show"), "§eChange Chest Type");
        adminView("5", "27");
        has(run("Steve chat check weekly", "Steve show"), "Admin notes updated.", "§eAdmin Notes\" [§7check weekly");
    }

    @Test
    void numberPromptsClampRefuseBadNumbersAndCancel() throws Exception {
        startWithChest();
        adminView("5", "30");
        // Numbers are clamped rather than refused: 0 becomes 1 tick here, and 7 becomes analytics
        // level 3 below.
        has(run("Steve chat 0"), "Hologram refresh rate set to 1 ticks.");
        adminView("5", "32");
        has(run("Steve chat 4"), "Storage multiplier set to 4x.");
        adminView("5", "33");
        has(run("Steve chat 7", "Steve show"), "Analytics level set to 3", "§eAnalytics Level\" [§7Current: 3");
        adminView("3", "29");
        // Text that is not a number is refused, and the stored value stays at $0.00.
        has(run("Steve chat lots", "Steve show"), "Invalid number format!", "§eAuto Upgrade At\" [§7Current: $0.00");
        adminView("3", "30");
        has(run("Steve chat 55", "Steve show"), "Min balance to sell set to $55.0", "Current: $55.00");
        adminView("3", "31");
        // cancel ends the prompt and reopens the admin chest view. The hello after it is ordinary
        // chat again.
        has(run("Steve chat cancel", "Steve show"), "Action cancelled.", "§c§lAdmin: NORMAL JaldaTix");
        has(run("Steve chat hello"), "[to Alex] <Steve> hello");
        run("Alex sneak on", "Alex right 0 64 0", "Alex click 31");
        // Upper-case CANCEL is accepted too and returns Alex to the owner menu.
        has(run("Alex chat CANCEL", "Alex show"), "Action cancelled.", "[show] §8JaldaTix Menu");
    }
}
