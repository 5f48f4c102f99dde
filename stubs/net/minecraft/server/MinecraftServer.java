// Stand-in for Minecraft's MinecraftServer (no registry serves Minecraft): a server folder, the overworld, the nether and the
// end, the player list, and an output for what players and the console are told.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {

    /** The overworld's spawn block; players placed there stand at its bottom centre. */
    public static final BlockPos WORLD_SPAWN = new BlockPos(0, 64, 0);

    private final Path serverDirectory;
    private final PrintStream out;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;

    public MinecraftServer(Path serverDirectory, PrintStream out) {
        this.serverDirectory = serverDirectory;
        this.out = out;
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(dimension, new ServerLevel(this, dimension));
        }
        this.playerList = new PlayerList(this);
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public void print(String line) {
        out.println(line);
    }
}
