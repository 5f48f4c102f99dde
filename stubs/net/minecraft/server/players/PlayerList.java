// Stand-in for Minecraft's PlayerList (no registry serves Minecraft): the players online, their saved data in the server
// folder, and vanilla's respawn. The mixins that the host applied run around its methods.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;

import standin.Mixins;

public class PlayerList {

    private final MinecraftServer server;
    private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.get(id);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.values().stream().filter(p -> p.getName().getString().equals(name)).findFirst().orElse(null);
    }

    /** The player's saved data, empty when they have never left this server. */
    public Optional<CompoundTag> loadPlayerData(NameAndId nameAndId) {
        return Mixins.call(this, "loadPlayerData", new Object[] {nameAndId}, () -> {
            Path file = dataFile(nameAndId.id());
            if (!Files.exists(file)) {
                return Optional.empty();
            }
            CompoundTag tag = new CompoundTag();
            try (Reader reader = Files.newBufferedReader(file)) {
                tag.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return Optional.of(tag);
        });
    }

    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        // Only records the player here; Minecraft also adds them to their level, sends them the
        // world and announces the join.
        Mixins.call(this, "placeNewPlayer", new Object[] {connection, player, cookie}, () -> players.put(player.getUUID(), player));
    }

    /** Vanilla: back at the respawn point when it is forced or still a bed or a charged anchor, else at the world spawn. */
    public ServerPlayer respawn(ServerPlayer player, boolean alive, Entity.RemovalReason removalReason) {
        // The same player object comes back, set on the block's centre, and an anchor keeps its
        // charge; Minecraft builds a new ServerPlayer, looks for a free spot beside the bed or
        // anchor, and uses up a charge.
        return Mixins.call(this, "respawn", new Object[] {player, alive, removalReason}, () -> {
            ServerPlayer.RespawnConfig config = player.getRespawnConfig();
            LevelData.RespawnData data = config == null ? null : config.respawnData();
            ServerLevel level = data == null ? null : server.getLevel(data.globalPos().dimension());
            if (level == null || !config.forced() && !isRespawnBlock(level.getBlockState(data.globalPos().pos()))) {
                data = LevelData.RespawnData.of(Level.OVERWORLD, MinecraftServer.WORLD_SPAWN, 0, 0);
                level = server.overworld();
            }
            BlockPos pos = data.globalPos().pos();
            player.setAlive(true);
            player.moveTo(level, pos.x() + 0.5, pos.y(), pos.z() + 0.5, data.yaw(), data.pitch());
            return player;
        });
    }

    private static boolean isRespawnBlock(BlockState state) {
        return state.is(BlockTags.BEDS)
            || state.getBlock() instanceof RespawnAnchorBlock && state.getValue(RespawnAnchorBlock.CHARGE) > 0;
    }

    public void remove(ServerPlayer player) {
        save(player);
        players.remove(player.getUUID());
        player.disconnect();
    }

    public void saveAll() {
        players.values().forEach(this::save);
    }

    private void save(ServerPlayer player) {
        Path file = dataFile(player.getUUID());
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                player.save().store(writer, null);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path dataFile(UUID id) {
        // Under the server folder and written as text here; Minecraft keeps playerdata as
        // compressed NBT inside the world folder.
        return server.getServerDirectory().resolve("playerdata").resolve(id + ".dat");
    }
}
