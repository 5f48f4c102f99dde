package com.weldavex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import standin.StandInServer;

/** The stand-in server as the start command runs it, in a test's folder, with its output kept. One per JVM. */
final class TestServer {

    /** A spawn in the nether, off its block's centre; its block's bottom centre is [10.5, 70.0, -5.5]. */
    static final String NETHER_SPAWN = """
        {"dimension": "minecraft:the_nether", "x": 10.3, "y": 70.6, "z": -5.7, "yaw": 90.0, "pitch": 15.0}""";

    private final Path dir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final StandInServer host;
    private MinecraftServer server;

    TestServer(Path dir) throws Exception {
        this.dir = dir;
        ServerLifecycleEvents.SERVER_STARTING.register(started -> server = started);
        host = new StandInServer(dir, new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        out.reset();
        for (String line : lines) {
            host.handle(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    Path spawnJson() {
        return spawnJson(dir);
    }

    static Path spawnJson(Path dir) {
        return dir.resolve("config/weldavex/spawn.json");
    }

    static void writeSpawnJson(Path dir, String json) throws IOException {
        Files.createDirectories(spawnJson(dir).getParent());
        Files.writeString(spawnJson(dir), json);
    }
}
