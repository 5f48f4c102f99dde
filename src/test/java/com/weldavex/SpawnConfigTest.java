/*
 * Tests the /ed commands and spawn.json on one shared server where admin is an operator and pleb
 * is not. setspawn writes the admin's exact position, facing and dimension; clearspawn deletes the
 * file; reload reads a hand-edited file; and a malformed or missing file leaves no spawn at all.
 * The tests do not reset the spawn between them, so each one first sets the state it needs,
 * through clearspawn, setspawn or writeSpawnJson followed by reload.
 */
package com.weldavex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** /ed setspawn, clearspawn and reload, and spawn.json as they read and write it. */
class SpawnConfigTest {

    @TempDir
    static Path dir;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new TestServer(dir);
        // Only admin gets op; pleb remains a plain player for the permission test.
        server.run("join admin", "op admin", "join pleb");
    }

    @Test
    void setspawnStoresTheExactPositionFacingAndDimension() throws Exception {
        // The tp arguments are x, y, z, yaw, pitch and then the dimension.
        String out = server.run("tp admin 10.25 65 -3.75 45 -10 minecraft:the_end", "admin /ed setspawn");
        // The message shows the coordinates to two decimals but yaw and pitch unrounded.
        assertTrue(out.contains("[admin] WeldaVex set to [10.25, 65.00, -3.75] in dimension minecraft:the_end"
            + " (yaw=45.0, pitch=-10.0) — new players will now spawn here on first join.\n"), out);
        // Comparing parsed JSON makes key order and spacing irrelevant; y = 65 must be stored as
        // the number 65.0.
        assertEquals(JsonParser.parseString("""
            {"dimension": "minecraft:the_end", "x": 10.25, "y": 65.0, "z": -3.75, "yaw": 45.0, "pitch": -10.0}"""),
            JsonParser.parseString(Files.readString(server.spawnJson())));
    }

    @Test
    void edIsRefusedBelowGamemastersAndFromTheConsole() {
        // clearspawn from the console needs no player; it makes sure no file exists before the
        // refusals below are checked.
        server.run("/ed clearspawn");
        // pleb fails the requirement, so the command is reported as unknown rather than as
        // forbidden.
        assertEquals("[pleb] error: Unknown command: ed setspawn\n", server.run("pleb /ed setspawn"));
        assertEquals("[console] error: A player is required to run this command here\n", server.run("/ed setspawn"));
        // Neither refused call created spawn.json.
        assertFalse(Files.exists(server.spawnJson()));
    }

    @Test
    void clearspawnDeletesTheSpawn() {
        server.run("admin /ed setspawn");
        assertEquals("[admin] WeldaVex cleared.\n", server.run("admin /ed clearspawn"));
        assertFalse(Files.exists(server.spawnJson()));
        // With no spawn set, /spawn fails at once with this message.
        assertEquals("[admin] error: No spawn has been set yet. Ask an admin to run /ed setspawn.\n", server.run("admin /spawn"));
    }

    @Test
    void reloadTakesAHandEditedSpawnJson() throws Exception {
        TestServer.writeSpawnJson(dir, TestServer.NETHER_SPAWN);
        assertEquals("[admin] WeldaVex reloaded from disk.\n", server.run("admin /ed reload"));
        // admin is moved into the overworld first, and 60 ticks complete the countdown.
        String out = server.run("tp admin 0 64 0 0 0 minecraft:overworld", "admin /spawn", "tick 60");
        // The coordinates come from the hand-written file, not from any earlier setspawn.
        assertTrue(out.contains("admin is at [10.30, 70.60, -5.70] in minecraft:the_nether"), out);
    }

    @ParameterizedTest
    @ValueSource(strings = {
        "{\"dimension\": \"minecraft:the_nether\", \"x\": 1.0, \"y\": 64.0, \"z\": 1.0, \"pitch\": 0.0}",
        "{\"dimension\": \"minecraft:the_nether\", \"x\": \"east\", \"y\": 64.0, \"z\": 1.0, \"yaw\": 0.0, \"pitch\": 0.0}",
        "{\"dimension\": \"Minecraft:Nether\", \"x\": 1.0, \"y\": 64.0, \"z\": 1.0, \"yaw\": 0.0, \"pitch\": 0.0}",
        "{not json",
        ""})
    void aMalformedOrMissingSpawnJsonLeavesNoSpawn(String json) throws Exception {
        // A valid spawn is loaded first, so the test shows that the bad file removes a spawn, not
        // just that none was ever set.
        TestServer.writeSpawnJson(dir, TestServer.NETHER_SPAWN);
        server.run("/ed reload");
        // The empty case deletes spawn.json rather than writing an empty file.
        if (json.isEmpty()) {
            Files.delete(server.spawnJson());
        } else {
            TestServer.writeSpawnJson(dir, json);
        }
        assertTrue(server.run("/ed reload", "admin /spawn").contains("[admin] error: No spawn has been set yet."));
    }

    @Test
    void withNoSpawnABrandNewPlayerIsNotMoved() {
        server.run("/ed clearspawn");
        // With no spawn, a new player stays at the overworld's [0.5, 64, 0.5], and nothing else is
        // printed.
        assertEquals("newbie is at [0.50, 64.00, 0.50] in minecraft:overworld\n", server.run("join newbie"));
    }
}
