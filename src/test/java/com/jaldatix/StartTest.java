package com.jaldatix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

    @Test
    void enablesWithCommandListenersAndSchedulers() throws Exception {
        has(start(), "JaldaTix Plugin v1.0.0 enabled!", "Holograms: FancyHolograms", "Loaded 0 sell chests");
        assertTrue(Files.exists(dir.resolve("plugins/JaldaTix/config.yml")));
        run("join Steve op", "console /jaldatix give Steve normal", "Steve place 0 64 0", "drop 1 64 1 DIAMOND 1");
        has(run("holograms", "tick 20", "balance Steve"), "[hologram] sc_", "[balance] Steve 10.00");
    }

    @Test
    void withoutFancyHologramsHologramsAreDisabled() throws Exception {
        has(start("FancyHolograms"), "FancyHolograms not found, holograms disabled.", "Holograms: Disabled");
    }

    @Test
    void withoutVaultOrTheShopThePluginDisablesItself() throws Exception {
        has(start("Vault"), "Vault not found!", "MISSING REQUIRED DEPENDENCIES!", "JaldaTix disabled!");
        has(run("join Steve op", "Steve /sc help"), "Unknown command");
        // Stopping first lets start build a fresh Console in the same folder.
        run("stop");
        has(start("EconomyShopGUI"), "EconomyShopGUI not found!", "MISSING REQUIRED DEPENDENCIES!");
    }
}
