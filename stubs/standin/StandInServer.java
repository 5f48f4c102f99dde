// Stand-in for the host that no registry serves: a Minecraft 26.1.2 dedicated server with Fabric
// Loader. It loads the mods on the classpath through fabric.mod.json and their mixin configs,
// starts the server and plays the players and the world from typed console lines.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;

public final class StandInServer {

    private final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Set<String> operators = new HashSet<>();

    /** Loads the mods, then starts a server in {@code directory}; what players and the console are told goes to {@code out}. */
    public StandInServer(Path directory, PrintStream out) throws Exception {
        ClassLoader loader = StandInServer.class.getClassLoader();
        // Each mod's server entrypoints run before its mixins are applied, and main entrypoints
        // never run, whereas Fabric Loader applies mixins as classes load and runs main before
        // server entrypoints.
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            JsonObject mod = read(url);
            for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("server")) {
                ((DedicatedServerModInitializer) Class.forName(entrypoint.getAsString(), true, loader)
                    .getDeclaredConstructor().newInstance()).onInitializeServer();
            }
            for (JsonElement config : mod.getAsJsonArray("mixins")) {
                Mixins.apply(read(loader.getResource(config.getAsString())), loader);
            }
        }
        server = new MinecraftServer(directory, out);
        // Passes null where Fabric API passes the registry access used to build commands.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, Commands.CommandSelection.DEDICATED);
        // Only SERVER_STARTING fires; Fabric API would fire SERVER_STARTED once the server is up.
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
    }

    private static JsonObject read(URL url) throws Exception {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Runs the server in the folder given as the first argument ({@code run} by default) until {@code stop} or the end of input. */
    public static void main(String[] args) throws Exception {
        StandInServer host = new StandInServer(Path.of(args.length > 0 ? args[0] : "run"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            host.handle(line);
        }
        host.stop();
    }

    public void stop() {
        // Only saves player data; no stopping events fire and players stay in the list, unlike a
        // Minecraft shutdown.
        server.getPlayerList().saveAll();
    }

    /** One console line; see the README for the lines it takes. */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        PlayerList players = server.getPlayerList();
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1]);
                case "leave" -> players.remove(player(words[1]));
                case "op" -> operators.add(words[1]);
                case "tp" -> {
                    ServerPlayer player = player(words[1]);
                    boolean facing = words.length >= 7;
                    player.moveTo(words.length % 2 == 0 ? level(words[words.length - 1]) : player.level(),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                        facing ? Float.parseFloat(words[5]) : player.getYRot(),
                        facing ? Float.parseFloat(words[6]) : player.getXRot());
                }
                case "setblock" -> level(words[1]).setBlock(pos(words, 2), block(words[5]));
                case "spawnpoint" -> player(words[1]).setRespawnPosition(new ServerPlayer.RespawnConfig(
                    LevelData.RespawnData.of(dimension(words[2]), pos(words, 3), 0, 0), false), false);
                case "kill" -> player(words[1]).setAlive(false);
                case "respawn" -> players.respawn(player(words[1]), false, Entity.RemovalReason.KILLED);
                case "tick" -> {
                    // Only END_SERVER_TICK fires, with no START_SERVER_TICK and no world ticking
                    // in between, unlike a Fabric server tick.
                    for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
                    }
                }
                default -> command(line.trim(), words[0]);
            }
        } catch (RuntimeException e) {
            server.print("[console] error: " + e.getMessage());
        }
    }

    /** {@code /COMMAND ARGS} from the console, or {@code NAME /COMMAND ARGS} as that player. */
    private void command(String line, String first) {
        CommandSourceStack source;
        if (first.startsWith("/")) {
            source = new CommandSourceStack(server, "console", null, permission -> true);
        } else if (line.substring(first.length()).trim().startsWith("/")) {
            // Operators get GAMEMASTERS here, while a vanilla server's op-permission-level
            // defaults to 4.
            PermissionLevel level = operators.contains(first) ? PermissionLevel.GAMEMASTERS : PermissionLevel.ALL;
            source = new CommandSourceStack(server, first, player(first), new LevelBasedPermissionSet(level));
        } else {
            throw new IllegalArgumentException("Unknown console line: " + line);
        }
        try {
            dispatcher.execute(line.substring(line.indexOf('/') + 1), source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    /** A player connects with the offline UUID of NAME. */
    private void join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        PlayerList players = server.getPlayerList();
        Optional<CompoundTag> data = players.loadPlayerData(new NameAndId(id, name));
        ServerPlayer player = new ServerPlayer(server, id, name);
        data.ifPresent(player::load);
        players.placeNewPlayer(new Connection(), player, new CommonListenerCookie());
        server.print(player.positionLine());
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name + " online");
        }
        return player;
    }

    private static ResourceKey<Level> dimension(String id) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.parse(id));
    }

    private ServerLevel level(String id) {
        ServerLevel level = server.getLevel(dimension(id));
        if (level == null) {
            throw new IllegalArgumentException("No dimension " + id);
        }
        return level;
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    /** air, stone, bed or respawn_anchor:CHARGE. */
    private static BlockState block(String name) {
        String[] parts = name.split(":");
        return switch (parts[0]) {
            case "air" -> Blocks.AIR.defaultBlockState();
            case "stone" -> Blocks.STONE.defaultBlockState();
            case "bed" -> Blocks.RED_BED.defaultBlockState();
            case "respawn_anchor" -> new BlockState(Blocks.RESPAWN_ANCHOR, Map.of(RespawnAnchorBlock.CHARGE, Integer.parseInt(parts[1])));
            default -> throw new IllegalArgumentException("Unknown block " + name);
        };
    }
}
