/*
 * Checks the respawn override with the spawn in the nether: a dead player whose respawn point
 * cannot be used comes back at the spawn block's bottom centre, with the stored facing, and is
 * given a forced respawn point there. Usable points (a free bed, a charged anchor, or the forced
 * point set by an earlier override) are left alone and print only vanilla's position line. One
 * server serves the whole class and each test uses its own player names.
 */
package com.weldavex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The respawn override, with the spawn in the nether; vanilla's fallback is the overworld's spawn. */
class RespawnTest {

    @TempDir
    static Path dir;
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        // Written before the server is built, so the spawn is loaded at start with no /ed reload.
        TestServer.writeSpawnJson(dir, TestServer.NETHER_SPAWN);
        server = new TestServer(dir);
    }

    @Test
    void aPlayerWithNoRespawnPointComesBackAtTheSpawnBlock() {
        server.run("join ivy", "kill ivy");
        String out = server.run("respawn ivy");
        assertTrue(out.startsWith("ticket PORTAL radius 1 at chunk [0, -1] in minecraft:the_nether"), out);
        // Unlike /spawn, respawn uses the block's bottom centre: 10.3 becomes 10.5, 70.6 becomes
        // 70.0 and -5.7 becomes -5.5.
        assertTrue(out.endsWith("ivy is at [10.50, 70.00, -5.50] in minecraft:the_nether\n"), out);
        assertEquals(90f, server.player("ivy").getYRot());
        assertEquals(15f, server.player("ivy").getXRot());
        // The point set here is forced, which the last test below depends on.
        assertTrue(server.player("ivy").getRespawnConfig().forced());
    }

    /** Each case: the player's name, then the lines that give them an unusable respawn point. */
    @ParameterizedTest
    @ValueSource(strings = {
        "broken;spawnpoint broken minecraft:overworld 1 64 1",
        "blocked;setblock minecraft:overworld 2 64 2 bed;setblock minecraft:overworld 2 65 2 stone;spawnpoint blocked minecraft:overworld 2 64 2",
        "empty;setblock minecraft:the_nether 3 64 3 respawn_anchor:0;spawnpoint empty minecraft:the_nether 3 64 3",
        "lost;spawnpoint lost minecraft:moon 4 64 4"})
    void anUnusableRespawnPointIsOverridden(String setup) {
        // The first field is the player's name; the rest are console lines run as given, with ";"
        // between them, so a case cannot contain a ";" inside a line.
        String[] lines = setup.split(";");
        server.run("join " + lines[0]);
        server.run(Arrays.copyOfRange(lines, 1, lines.length));
        server.run("kill " + lines[0]);
        String out = server.run("respawn " + lines[0]);
        // Each case is a spawnpoint with no bed, a bed with stone above it, an anchor with no
        // charge, or a dimension that does not exist, and all four end at the spawn's bottom
        // centre.
        assertTrue(out.endsWith(lines[0] + " is at [10.50, 70.00, -5.50] in minecraft:the_nether\n"), out);
    }

    @Test
    void aFreeBedAChargedAnchorAndAForcedPointAreLeftToVanilla() {
        server.run("join kim", "setblock minecraft:overworld 7 64 7 bed", "spawnpoint kim minecraft:overworld 7 64 7", "kill kim");
        // The whole output is the position line, with no chunk ticket, showing that nothing ran
        // beyond vanilla's respawn.
        assertEquals("kim is at [7.50, 64.00, 7.50] in minecraft:overworld\n", server.run("respawn kim"));
        server.run("setblock minecraft:the_nether 8 64 8 respawn_anchor:2", "spawnpoint kim minecraft:the_nether 8 64 8", "kill kim");
        // An anchor with 2 charges counts as usable, so kim respawns at [8.5, 64, 8.5] in the
        // nether.
        assertEquals("kim is at [8.50, 64.00, 8.50] in minecraft:the_nether\n", server.run("respawn kim"));
        // The first respawn gives lou a forced point at the spawn; the second loads no chunks for it.
        server.run("join lou", "kill lou", "respawn lou", "kill lou");
        assertEquals("lou is at [10.50, 70.00, -5.50] in minecraft:the_nether\n", server.run("respawn lou"));
    }
}
