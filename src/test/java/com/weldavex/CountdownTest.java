/*
 * Exercises the /spawn countdown on one server shared by every test in the class: players are
 * joined, moved into the overworld, run /spawn, and then ticks are advanced while the printed
 * output is checked for countdown, cancel and arrival lines. Before each test spawn.json is
 * rewritten with the nether spawn and reloaded, because one test points it at an unloaded
 * dimension and would otherwise break the tests after it. Players joined by earlier tests stay on
 * the server, so each test uses its own names. The last test calls
 * CountdownScheduler.cancelForPlayer directly, outside any command.
 */
package com.weldavex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldavex.util.CountdownScheduler;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /spawn: its countdown, what cancels it, and cancelForPlayer. */
class CountdownTest {

    @TempDir
    static Path dir;
    /**
     * Built once in start() and reused by every test, so state such as joined players carries over
     * between tests.
     */
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new TestServer(dir);
    }

    @BeforeEach
    void setSpawn() throws Exception {
        // This reset runs before every test, so a spawn changed by one test never reaches the
        // next.
        TestServer.writeSpawnJson(dir, TestServer.NETHER_SPAWN);
        server.run("/ed reload");
    }

    /** Joins a player (sent to the spawn, as a new player) and walks them to the overworld's [0, 64, 0]. */
    private static void joinInOverworld(String name) {
        server.run("join " + name, "tp " + name + " 0 64 0 0 0 minecraft:overworld");
    }

    @Test
    void spawnTeleportsToTheSpawnOnTheSixtiethTick() {
        joinInOverworld("ann");
        // Running /spawn gives both an overlay line and a chat line, each for the full 3 seconds.
        assertEquals("[ann] overlay: Teleporting to spawn in 3 seconds... Do not move!\n"
            + "[ann] Teleporting to spawn in 3 seconds. Do NOT move!\n", server.run("ann /spawn"));
        // Sixty ticks make three seconds at 20 ticks a second, so 59 ticks show the 2- and
        // 1-second overlays but no teleport yet.
        assertEquals("[ann] overlay: Teleporting to spawn in 2 seconds... Do not move!\n"
            + "[ann] overlay: Teleporting to spawn in 1 second... Do not move!\n", server.run("tick 59"));
        String out = server.run("tick");
        // The ticket's chunk comes from the spawn: floor(10.3 / 16) = 0 and floor(-5.7 / 16) = -1,
        // giving [0, -1].
        assertTrue(out.startsWith("ticket PORTAL radius 1 at chunk [0, -1] in minecraft:the_nether"), out);
        // /spawn lands on the exact stored point [10.3, 70.6, -5.7], not on its block's centre.
        assertTrue(out.endsWith("ann is at [10.30, 70.60, -5.70] in minecraft:the_nether\n"
            + "[ann] sound: portal travel\n[ann] overlay: Teleported to spawn\n"), out);
        // Yaw 90 and pitch 15 are taken from NETHER_SPAWN.
        assertEquals(90f, server.player("ann").getYRot());
        assertEquals(15f, server.player("ann").getXRot());
    }

    @Test
    void aMovePastTheThresholdCancelsAndASmallerOneDoesNot() {
        joinInOverworld("ben");
        server.run("ben /spawn");
        // Each tp is followed by a tick so the move is checked; shifting 0.2 on x and z alone is
        // allowed, but also raising the player by 0.2 cancels.
        assertFalse(server.run("tp ben 0.2 64 0.2", "tick").contains("cancelled"));
        assertTrue(server.run("tp ben 0.2 64.2 0.2", "tick").contains("[ben] overlay: Teleport cancelled — you moved!"));
        // A cancelled countdown is dropped rather than paused, so 60 more ticks bring no teleport.
        assertFalse(server.run("tick 60").contains("Teleported"));
    }

    @Test
    void dyingLeavingAndChangingDimensionCancel() {
        joinInOverworld("cat");
        joinInOverworld("dan");
        joinInOverworld("eve");
        // Three players each cancel in a different way (death, leaving, a move to the end), all
        // within one run, so one "tick 60" covers all three countdowns.
        server.run("cat /spawn", "dan /spawn", "eve /spawn", "kill cat", "leave dan", "tp eve 0 64 0 0 0 minecraft:the_end");
        String out = server.run("tick 60");
        assertFalse(out.contains("Teleported"), out);
    }

    @Test
    void aSecondSpawnRestartsTheCount() {
        joinInOverworld("fay");
        // The second /spawn comes 30 ticks after the first and starts a fresh 60-tick count.
        server.run("fay /spawn", "tick 30", "fay /spawn");
        // Had the first count kept running, it would have ended 30 ticks into these 59; the
        // restarted one ends only on the 60th.
        assertFalse(server.run("tick 59").contains("Teleported"));
        assertTrue(server.run("tick").contains("[fay] overlay: Teleported to spawn"));
    }

    @Test
    void spawnFailsForAMissingDimensionAndFromTheConsole() throws Exception {
        // An unknown dimension is accepted by reload; the error appears only when /spawn is run.
        TestServer.writeSpawnJson(dir, TestServer.NETHER_SPAWN.replace("the_nether", "moon"));
        server.run("/ed reload", "join gus");
        assertEquals("[gus] error: Spawn dimension 'minecraft:moon' is not loaded.\n", server.run("gus /spawn"));
        // The console has no player, so /spawn is refused before any countdown starts.
        assertEquals("[console] error: A player is required to run this command here\n", server.run("/spawn"));
    }

    @Test
    void cancelForPlayerEndsAPendingCountdown() {
        joinInOverworld("hal");
        server.run("hal /spawn");
        // Countdowns are looked up by the player's UUID.
        CountdownScheduler.cancelForPlayer(server.player("hal").getUUID());
        assertFalse(server.run("tick 60").contains("Teleported"));
    }
}
