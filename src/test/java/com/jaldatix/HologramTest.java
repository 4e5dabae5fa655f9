/*
 * Follows holograms through one run. There is one per visible chest, at the block centre 1.5 above
 * it, and the owner menu can hide and show it. A boost line is appended while a boost runs, and a
 * periodic reset clears the shown earnings. When the server stops, FancyHolograms is left holding
 * none.
 */
package com.jaldatix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.oliver.fancyholograms.api.FancyHologramsPlugin;

import org.junit.jupiter.api.Test;

class HologramTest extends ServerTest {

    @Test
    void oneHologramPerVisibleChestUpdatedResetAndRemovedAtShutdown() throws Exception {
        config("hologram-reset-interval: 10", "hologram-reset-interval: 1");
        startWithChest();
        run("console /sc give Bob premium", "Bob place 10 64 10", "drop 1 64 1 DIAMOND 3");
        String shown = run("tick 20", "holograms");
        has(shown, "at world 0.5 65.5 0.5: §a§lNORMAL Sell Chest | §7Owner: §fAlex | §a$30.00",
                "at world 10.5 65.5 10.5: §d§lPREMIUM Sell Chest | §7Owner: §fBob | §a$0.00");
        run("Bob sneak on", "Bob right 10 64 10", "Bob click 29 RIGHT", "Bob close");
        hasNot(run("holograms"), "Owner: §fBob");
        run("Bob right 10 64 10", "Bob click 29 RIGHT");
        has(run("Steve /sc boost 5", "holograms"), "§7Owner: §fBob | §a$0.00 | §e§l✦ BOOST ACTIVE! ✦");
        // After 1200 ticks Alex's hologram shows $0.00 while his stats still hold $30.00, so the
        // reset touches only the hologram.
        has(run("tick 1200", "holograms"), "§7Owner: §fAlex | §a$0.00");
        has(run("Alex /sc stats"), "Earnings: §a$30.00");
        run("stop");
        assertTrue(FancyHologramsPlugin.get().getHologramManager().getHolograms().isEmpty());
    }
}
