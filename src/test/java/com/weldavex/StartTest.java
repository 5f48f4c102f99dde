/*
 * Starts the server with spawn.json already present, so the spawn is loaded at start. A player
 * joining for the first time is sent across dimensions to the exact nether spawn, with its facing
 * and a portal sound. A player who has joined before is left wherever vanilla puts them.
 */
package com.weldavex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start with a spawn.json present, and the first-join redirect. */
class StartTest {

    @TempDir
    static Path dir;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        TestServer.writeSpawnJson(dir, TestServer.NETHER_SPAWN);
        server = new TestServer(dir);
    }

    @Test
    void startLoadsTheSpawnAndABrandNewPlayerIsSentThereAcrossDimensions() {
        String out = server.run("join alice");
        assertTrue(out.contains("alice is at [10.30, 70.60, -5.70] in minecraft:the_nether\n[alice] sound: portal travel\n"), out);
        assertEquals(90f, server.player("alice").getYRot());
        assertEquals(15f, server.player("alice").getXRot());
        // After the first-join move, /spawn still starts a normal countdown.
        assertTrue(server.run("alice /spawn", "tick 60").contains("[alice] Teleporting to spawn in 3 seconds. Do NOT move!"));
    }

    @Test
    void aReturningPlayerStaysWhereVanillaPutsThem() {
        server.run("join bob", "tp bob 1 64 1 0 0 minecraft:overworld", "leave bob");
        // bob rejoins where he left at [1, 64, 1], and only the position line is printed, so the
        // redirect happens on the first join only.
        assertEquals("bob is at [1.00, 64.00, 1.00] in minecraft:overworld\n", server.run("join bob"));
    }
}
