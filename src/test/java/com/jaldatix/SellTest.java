package com.jaldatix;

import org.junit.jupiter.api.Test;

class SellTest extends ServerTest {

    /**
     * Drops the stack at 1 64 1 and ticks, then returns the printed text so a caller can look for
     * broadcasts in it.
     */
    String sell(String material, int amount) {
        return run("drop 1 64 1 " + material + " " + amount, "tick 20");
    }

    @Test
    void suckedItemsAreSoldThroughVaultAndUnpricedOnesStay() throws Exception {
        startWithChest();
        // Only the first stack is paid, 5 × 10 = 50. The unpriced DIRT is taken in but stays in
        // the chest, and the diamonds at 5 64 0 and 0 68 0 stay on the ground.
        run("drop 1 64 1 DIAMOND 5", "drop 4 67 4 DIRT 3", "drop 5 64 0 DIAMOND 1", "drop 0 68 0 DIAMOND 1");
        has(run("tick 20", "balance Alex", "entities", "shop"), "[balance] Alex 50.00",
                "[entity] item DIAMOND x1 at world 5.0", "[entity] item DIAMOND x1 at world 0.0 68.0", "DIAMOND 10.0 sold 0");
        has(run("Alex right 0 64 0", "Alex show"), "DIRT x3");
        sell("IRON_INGOT", 4);
        // Four ingots at 2.5 add 10. Being dynamic, they are counted by the shop, first 4 and then
        // 4 + 128 = 132, while DIAMOND stays at sold 0.
        has(run("balance Alex", "shop"), "[balance] Alex 60.00", "IRON_INGOT 2.5 dynamic sold 4");
        sell("IRON_INGOT", 128);
        has(run("shop"), "IRON_INGOT 2.5 dynamic sold 132");
    }

    @Test
    void anOfflineOwnersChestWaitsUnlessOfflineSellingIsOn() throws Exception {
        startWithChest();
        run("quit Alex");
        has(run("drop 1 64 1 DIAMOND 5", "tick 20", "balance Alex", "entities"), "[balance] Alex 0.00", "DIAMOND x5");
        adminView("5", "20");
        has(run("tick 20", "balance Alex"), "[balance] Alex 50.00");
    }

    @Test
    void priceFollowsTypeBoostAndTax() throws Exception {
        // Each step is one sale of ten diamonds with a base of 100. It pays 100, then 200 under
        // the boost, 400 after click 32 with the boost still on, 200 once the boost stops, 190
        // after click 20 RIGHT, and 199.50 after clicks 5 and 29.
        startWithChest();
        sell("DIAMOND", 10);
        run("Steve /sc boost 10");
        sell("DIAMOND", 10);
        has(run("balance Alex"), "[balance] Alex 300.00");
        adminView("32");
        sell("DIAMOND", 10);
        has(run("balance Alex"), "[balance] Alex 700.00");
        run("Steve /sc boost stop");
        sell("DIAMOND", 10);
        has(run("balance Alex"), "[balance] Alex 900.00");
        adminView("3", "20 RIGHT");
        sell("DIAMOND", 10);
        has(run("balance Alex"), "[balance] Alex 1090.00");
        adminView("5", "29");
        sell("DIAMOND", 10);
        has(run("balance Alex"), "[balance] Alex 1289.50");
    }

    @Test
    void coopMembersArePaidTheirSharesAndTheOwnerKeepsTheMinimum() throws Exception {
        config("owner-minimum-percentage: 10.0", "owner-minimum-percentage: 30.0");
        startWithChest();
        run("Alex sneak on", "Alex right 0 64 0", "Alex click 20", "Alex click 46", "Alex chat Bob");
        sell("DIAMOND", 10);
        // Bob's 10 percent of 100 rises to 70 after six SHIFT_RIGHT clicks. A seventh click is
        // refused by the 30 percent owner minimum, so the next 100 pays Alex 30 and Bob 70.
        has(run("balance Alex", "balance Bob"), "[balance] Alex 90.00", "[balance] Bob 10.00");
        for (int i = 0; i < 6; i++) run("Alex click 19 SHIFT_RIGHT");
        has(run("Alex click 19 SHIFT_RIGHT"), "owner minimum share limit reached");
        has(run("Alex show"), "§7Share: §a70.00%", "§7Owner's Share: §a30.00%", "§7Total Earned: §a$10.00");
        sell("DIAMOND", 10);
        has(run("balance Alex", "balance Bob"), "[balance] Alex 120.00", "[balance] Bob 80.00");
        for (int i = 0; i < 20; i++) run("Alex click 19 LEFT");
        has(run("Alex show"), "§7Share: §a1.00%");
    }

    @Test
    void minimumBalanceHoldsASaleUntilItIsReached() throws Exception {
        startWithChest();
        adminView("3", "30");
        run("Steve chat 150");
        // With 150 entered after click 30, the 100 sale is held at 0.00. It is paid together with
        // the next 50 once the total reaches 150.
        sell("DIAMOND", 10);
        has(run("balance Alex"), "[balance] Alex 0.00");
        sell("DIAMOND", 5);
        has(run("balance Alex"), "[balance] Alex 150.00");
    }

    @Test
    void temporaryMultiplierTakesThePlaceOfTheChestsOwn() throws Exception {
        startWithChest();
        adminView("3", "22");
        has(run("Steve chat 3"), "Temporary multiplier set to 3.0x");
        // The 3x temporary multiplier turns 100 into 300. With a boost started as well, the next
        // sale still pays 300, so the boost adds nothing on top.
        sell("DIAMOND", 10);
        has(run("balance Alex"), "[balance] Alex 300.00");
        run("Steve /sc boost 5");
        sell("DIAMOND", 10);
        has(run("balance Alex"), "[balance] Alex 600.00");
    }

    @Test
    void autoUpgradeAndHugeSaleBroadcast() throws Exception {
        startWithChest();
        adminView("3", "29");
        run("Steve chat 150", "Steve /sc admin", "Steve click 9", "Steve click 3", "Steve click 31", "Steve chat 80");
        // A 100 sale is announced against the 80 entered last. The next 50 brings earnings to 150,
        // the figure entered first, and upgrades the chest, while a later sale of 10 does neither.
        has(sell("DIAMOND", 10), "Hatalmas eladás! §eAlex §7eladott §a$100.00");
        has(sell("DIAMOND", 5), "PREMIUM szintre fejlődött!");
        hasNot(sell("DIAMOND", 1), "Hatalmas", "fejlődött");
        has(run("Alex look 0 64 0", "Alex /sc info"), "Type: §dPREMIUM");
    }

    @Test
    void effectsNotificationsAndStatisticsFollowASale() throws Exception {
        startWithChest();
        run("Alex sneak on", "Alex right 0 64 0", "Alex click 20", "Alex click 46", "Alex chat Bob", "Alex close");
        adminView("5", "23", "24", "25", "4", "20", "21");
        String out = sell("DIAMOND", 10);
        has(out, "[effect] sound ENTITY_EXPERIENCE_ORB_PICKUP", "[effect] particle CLOUD", "[effect] experience orb",
                "[to Alex] §6[JaldaTix] §r§aYour sell chest earned §e$90.00", "[to Bob] §6[JaldaTix] §r§aYour sell chest earned §e$10.00");
        has(run("entities", "Alex /sc stats"), "experience orb 10", "Items Sold: §f10", "Transactions: §f1");
    }

    @Test
    void pausedInactiveLockedAndMaintenanceChestsAreSkipped() throws Exception {
        startWithChest();
        int paid = 0;
        // Each toggle holds one diamond unsold. Undoing the toggle lets the next ticks pay that
        // 10, so the expected balance rises by 10 per round.
        for (String toggle : new String[] {"20", "18", "19", "5 22"}) {
            adminView(toggle.split(" "));
            sell("DIAMOND", 1);
            has(run("balance Alex"), "[balance] Alex " + paid + ".00");
            adminView(toggle.split(" "));
            paid += 10;
            has(run("tick 20", "balance Alex"), "[balance] Alex " + paid + ".00");
        }
    }

    @Test
    void boostExemptionAndCustomMultiplier() throws Exception {
        startWithChest();
        // Click 32 with click 19 under tab 3 pays 200 despite the boost. After 19 is undone and 21
        // RIGHT is pressed six times, a sale pays 600 with the boost and 300 without it.
        adminView("32", "3", "19");
        run("Steve /sc boost 10");
        sell("DIAMOND", 10);
        has(run("balance Alex"), "[balance] Alex 200.00");
        adminView("3", "19", "21 RIGHT", "21 RIGHT", "21 RIGHT", "21 RIGHT", "21 RIGHT", "21 RIGHT");
        sell("DIAMOND", 10);
        has(run("balance Alex"), "[balance] Alex 800.00");
        run("Steve /sc boost stop");
        sell("DIAMOND", 10);
        has(run("balance Alex"), "[balance] Alex 1100.00");
    }

    @Test
    void maxItemsPerCycleAndEarningsCap() throws Exception {
        startWithChest();
        // With clicks 23 RIGHT and 25 RIGHT, the 192 diamonds sell 64 per cycle at 640 each.
        // Earnings stop at 1280, and the last 64 stay in the chest.
        adminView("3", "23 RIGHT", "25 RIGHT");
        run("drop 1 64 1 DIAMOND 64", "drop 1 64 1 DIAMOND 64", "drop 1 64 1 DIAMOND 64");
        has(run("tick 20", "balance Alex"), "[balance] Alex 640.00");
        has(run("tick 20", "balance Alex"), "[balance] Alex 1280.00");
        has(run("tick 20", "balance Alex", "Alex right 0 64 0", "Alex show"), "[balance] Alex 1280.00", "DIAMOND x64");
    }
}
