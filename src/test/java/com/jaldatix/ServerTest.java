package com.jaldatix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Starts the stand-in server in a temporary folder with the plugin from the test classpath and the
 * three stand-in plugins, and feeds it console lines as players and admins would.
 */
abstract class ServerTest {

    @TempDir
    Path dir;
    Console server;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Prices: DIAMOND 10, IRON_INGOT 2.5 (dynamic); DIRT has none. */
    String start(String... without) throws Exception {
        Path prices = dir.resolve("plugins/EconomyShopGUI/prices.yml");
        Files.createDirectories(prices.getParent());
        if (!Files.exists(prices)) Files.writeString(prices, "DIAMOND: 10\nIRON_INGOT: 2.5\ndynamic: [IRON_INGOT]\n");
        int from = out.size();
        server = new Console(dir.toFile(), List.of(without), List.of(), new PrintStream(out, true, StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8).substring(from);
    }

    /** Runs the lines, each followed by one tick, and returns what they printed. */
    String run(String... lines) {
        int from = out.size();
        for (String line : lines) server.run(line);
        return new String(out.toByteArray(), from, out.size() - from, StandardCharsets.UTF_8);
    }

    String restart() throws Exception {
        run("stop");
        return start();
    }

    /** Steve (op), Alex and Bob online; Alex owns a NORMAL sell chest at 0 64 0. */
    void startWithChest() throws Exception {
        start();
        run("join Steve op", "join Alex", "join Bob", "console /sc give Alex normal", "Alex place 0 64 0");
    }

    /** Steve opens the first chest in the admin view and clicks, e.g. "3" (a tab) or "20 RIGHT". */
    void adminView(String... clicks) {
        run("Steve close", "Steve /sc admin", "Steve click 9");
        for (String c : clicks) run("Steve click " + c);
    }

    /** Writes the plugin's config.yml with one change before it starts, so saveDefaultConfig keeps it. */
    void config(String from, String to) throws Exception {
        Path file = dir.resolve("plugins/JaldaTix/config.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, new String(getClass().getResourceAsStream("/config.yml").readAllBytes(),
                StandardCharsets.UTF_8).replace(from, to));
    }

    static void has(String output, String... parts) {
        for (String p : parts) assertTrue(output.contains(p), "missing '" + p + "' in:\n" + output);
    }

    static void hasNot(String output, String... parts) {
        for (String p : parts) assertFalse(output.contains(p), "unexpected '" + p + "' in:\n" + output);
    }

    @AfterEach
    void stop() {
        if (server != null) server.stop();
    }
}
