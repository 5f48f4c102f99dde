package com.weldavex.mixin;

import com.weldavex.config.SpawnConfig;
import com.weldavex.util.ChunkPreloader;
import com.weldavex.util.NewPlayerTracker;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin into {@link PlayerList} for two independent concerns:
 *
 * <ol>
 *   <li><strong>Bed / Respawn-Anchor override</strong> — re-routes any
 *       player whose spawn point is no longer usable (broken bed,
 *       obstructed block, ran out of charges) or who has none to the
 *       admin-configured spawn.</li>
 *   <li><strong>Brand-new-player redirect</strong> — the first time a
 *       UUID is seen by the server, they are teleported to the
 *       admin-configured spawn after vanilla has placed them. We rely
 *       on {@code loadPlayerData} returning {@code Optional.empty()} to
 *       identify brand-new players, then consume the marker in
 *       {@code placeNewPlayer} so subsequent joins behave normally.</li>
 * </ol>
 *
 * <p>The respawn override hooks {@code respawn} at {@code HEAD} and
 * rewrites the {@link ServerPlayer}'s {@link ServerPlayer.RespawnConfig}
 * via {@link ServerPlayer#setRespawnPosition}, so the respawn that
 * follows uses the custom spawn.
 */
@Mixin(PlayerList.class)
public abstract class PlayerListMixin {

    private static final Logger ED_LOGGER = LoggerFactory.getLogger("WeldaVex");

    /**
     * Before vanilla respawns the player, redirect them to the custom
     * spawn if their own respawn point is missing or unusable.
     */
    @Inject(
        method = "respawn(Lnet/minecraft/server/level/ServerPlayer;ZLnet/minecraft/world/entity/Entity$RemovalReason;)Lnet/minecraft/server/level/ServerPlayer;",
        at = @At("HEAD")
    )
    private void weldavex$preRespawn(
        ServerPlayer player,
        boolean alive,
        Entity.RemovalReason removalReason,
        CallbackInfoReturnable<ServerPlayer> cir
    ) {
        // 1. Must have a custom spawn configured — otherwise nothing to do.
        SpawnConfig.SpawnLocation custom = SpawnConfig.getSpawn().orElse(null);
        // Without an admin spawn the respawn is left entirely to vanilla, even for players with a
        // broken bed or anchor.
        if (custom == null) return;

        // 2. Server must be available and the dimension must be loaded.
        MinecraftServer server = player.level().getServer();
        if (server == null) return;
        ServerLevel customLevel = server.getLevel(custom.dimension);
        if (customLevel == null) {
            ED_LOGGER.warn("Custom spawn dimension '{}' is not loaded; deferring to vanilla",
                custom.dimension.identifier());
            return;
        }

        // 3. Read the player's current respawn config.
        ServerPlayer.RespawnConfig respawnConfig = player.getRespawnConfig();

        // 4. Decide whether we need to override:
        //    - null config      → no bed, no anchor
        //    - forced           → respect the forced spawn
        //    - spawn invalid    → bed/anchor obstructed, missing, or out of charges
        String reason = null;
        // Every branch below assigns this. `reason` stays null only on the branches that leave
        // vanilla in charge.
        boolean needsCustomSpawn;

        if (respawnConfig == null) {
            needsCustomSpawn = true;
            reason = "no bed and no anchor";
        } else if (respawnConfig.forced()) {
            // A forced spawn is never re-checked. The config written below is itself forced, so
            // once redirected, a player keeps going to the custom spawn until something replaces
            // that config.
            needsCustomSpawn = false;
            if (ED_LOGGER.isDebugEnabled()) {
                ED_LOGGER.debug("Player {} has a forced spawn \u2014 vanilla respawn will be used",
                    player.getName().getString());
            }
        } else {
            // The stored position is the bed / anchor block itself.
            LevelData.RespawnData respawnData = respawnConfig.respawnData();
            // This is the bed or anchor block position, not where the player ends up. It may be in
            // a different dimension from both the player and the custom spawn.
            GlobalPos globalPos = respawnData.globalPos();
            ResourceKey<Level> spawnDim = globalPos.dimension();
            BlockPos spawnPos = globalPos.pos();

            ServerLevel spawnLevel = server.getLevel(spawnDim);
            if (spawnLevel == null) {
                // An unloaded or removed dimension counts as unusable, so the player falls back to
                // the custom spawn.
                needsCustomSpawn = true;
                reason = "spawn dimension missing";
            } else if (!isSpawnBlockUsable(spawnLevel, spawnPos)) {
                needsCustomSpawn = true;
                reason = "spawn block obstructed, missing, or out of charges";
            } else {
                needsCustomSpawn = false;
                if (ED_LOGGER.isDebugEnabled()) {
                    ED_LOGGER.debug("Player {} has a valid spawn block at {} \u2014 vanilla respawn will be used",
                        player.getName().getString(), spawnPos);
                }
            }
        }

        // Returning here keeps the player's respawn config unchanged.
        if (!needsCustomSpawn) return;

        // 5. Pre-load the target spawn chunk synchronously before overriding
        //    the spawn, so the respawn lands in a loaded chunk.
        BlockPos targetBlock = custom.blockPos();
        // Blocks the server thread for up to 2000 ms. The boolean result is ignored, so the
        // override below still happens after a timeout or failure.
        ChunkPreloader.prepareChunkSync(customLevel, targetBlock);

        // 6. Override the respawn config (as a forced spawn) so the respawn uses our spawn.
        LevelData.RespawnData newRespawnData = custom.toRespawnData();
        // `true` marks the new spawn as forced, so later respawns take the forced branch above and
        // skip the block checks.
        ServerPlayer.RespawnConfig newConfig = new ServerPlayer.RespawnConfig(newRespawnData, true);
        player.setRespawnPosition(newConfig, false);

        ED_LOGGER.info(
            "Respawn override for player '{}' ({}): redirecting to {}",
            player.getName().getString(),
            reason,
            custom
        );
    }

    // =====================================================================
    //  Brand-new-player redirect to admin spawn
    // =====================================================================

    /**
     * Detect brand-new players via {@code loadPlayerData}'s {@code Optional}.
     *
     * <p>When the returned optional is {@code empty}, no saved data exists
     * for the player, so they are treated as joining for the first time.
     * Players with existing data are never marked.
     */
    @Inject(
        method = "loadPlayerData(Lnet/minecraft/server/players/NameAndId;)Ljava/util/Optional;",
        at = @At("RETURN")
    )
    private void weldavex$captureNewPlayer(
        NameAndId nameAndId,
        CallbackInfoReturnable<Optional<CompoundTag>> cir
    ) {
        // Only an empty result marks the player. Any saved data, even partial, means they are
        // treated as existing.
        Optional<CompoundTag> data = cir.getReturnValue();
        if (data.isEmpty()) {
            // Keyed by UUID. `placeNewPlayer` consumes by `player.getUUID()`, so both must be the
            // same id for the redirect to fire.
            NewPlayerTracker.mark(nameAndId.id());
            if (ED_LOGGER.isDebugEnabled()) {
                ED_LOGGER.debug("Detected brand-new player: {} ({})",
                    nameAndId.name(), nameAndId.id());
            }
        }
    }

    /**
     * After vanilla's {@code placeNewPlayer} finishes, if this is the
     * player's first join AND an admin spawn is configured, teleport
     * them there via {@link TeleportTransition}. The portal sound is
     * played when the teleport crosses dimensions.
     */
    @Inject(
        method = "placeNewPlayer(Lnet/minecraft/network/Connection;Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/server/network/CommonListenerCookie;)V",
        at = @At("TAIL")
    )
    private void weldavex$onPlaceNewPlayer(
        Connection connection,
        ServerPlayer player,
        CommonListenerCookie cookie,
        CallbackInfo ci
    ) {
        SpawnConfig.SpawnLocation spawn = SpawnConfig.getSpawn().orElse(null);
        if (spawn == null) {
            // No admin spawn — still consume the marker so we don't
            // carry state for this UUID forever.
            NewPlayerTracker.consume(player.getUUID());
            return;
        }
        // The marker is consumed before the server and dimension checks. If either check fails,
        // the redirect is not retried on the next join.
        if (!NewPlayerTracker.consume(player.getUUID())) {
            // Not a brand-new player (had prior data), or placeNewPlayer
            // was called without a prior loadPlayerData. Leave them
            // where vanilla placed them.
            return;
        }

        MinecraftServer server = player.level().getServer();
        if (server == null) {
            ED_LOGGER.warn("Cannot redirect new player {} \u2014 server unavailable",
                player.getName().getString());
            return;
        }
        ServerLevel destLevel = server.getLevel(spawn.dimension);
        if (destLevel == null) {
            ED_LOGGER.warn("Cannot redirect new player {} \u2014 spawn dimension '{}' not loaded",
                player.getName().getString(), spawn.dimension.identifier());
            return;
        }

        // Make sure the destination chunk is queued before we warp the player there.
        ChunkPreloader.prepareChunkAsync(destLevel, spawn.blockPos());

        // Play the portal sound only when crossing dimensions.
        boolean crossDim = !player.level().dimension().equals(spawn.dimension);
        // Compared while the player is still in the level vanilla placed them in.
        TeleportTransition.PostTeleportTransition post = crossDim
            ? TeleportTransition.PLAY_PORTAL_SOUND
            : TeleportTransition.DO_NOTHING;

        // `Vec3.ZERO` leaves the player with no velocity. The empty set means position, yaw and
        // pitch are all absolute rather than relative.
        TeleportTransition transition = new TeleportTransition(
            destLevel,
            spawn.vec3(),
            Vec3.ZERO,
            spawn.yaw,
            spawn.pitch,
            Set.of(),
            post
        );

        ED_LOGGER.info(
            "Redirecting brand-new player {} to admin spawn at [{}, {}, {}] in {}",
            player.getName().getString(),
            spawn.x, spawn.y, spawn.z,
            spawn.dimension.identifier()
        );
        Entity result = player.teleport(transition);
        // A null result means the player stayed where vanilla put them. The marker is already
        // gone, so there is no second attempt.
        if (result == null) {
            ED_LOGGER.warn("First-join teleport failed for player {} \u2014 leaving them at vanilla world spawn",
                player.getName().getString());
        }
    }

    /**
     * Returns {@code true} iff the bed / respawn anchor stored at
     * {@code pos} in {@code level} is still usable as a spawn point.
     *
     * <p>Beds: must be a bed block AND the block directly above it
     * must have no collision shape.
     *
     * <p>Respawn anchors: must have a charge level of at least 1.
     */
    private static boolean isSpawnBlockUsable(ServerLevel level, BlockPos pos) {
        // A missing position counts as unusable, which sends the player to the custom spawn.
        if (pos == null) return false;
        BlockState state = level.getBlockState(pos);

        // Bed check: block is tagged as a bed and the block above has no collision shape
        if (state.is(BlockTags.BEDS)) {
            // Only the single block above the stored position is checked, not the space above the
            // other half of the bed.
            BlockPos above = pos.above();
            BlockState aboveState = level.getBlockState(above);
            // Any block above with a collision shape, such as a full block, makes the bed
            // unusable.
            return aboveState.getCollisionShape(level, above).isEmpty();
        }

        // Respawn anchor check: block is a RespawnAnchorBlock and has
        // at least one charge.
        if (state.getBlock() instanceof RespawnAnchorBlock) {
            // A charge of 0 means an empty anchor, which is treated as unusable.
            int charge = state.getValue(RespawnAnchorBlock.CHARGE);
            return charge > 0;
        }

        // Anything else is not a valid spawn block.
        return false;
    }
}
