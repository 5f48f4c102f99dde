package com.weldavex.util;

import com.weldavex.config.SpawnConfig;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tick-based countdown scheduler for {@code /spawn} teleportation.
 *
 * <p>When a player runs {@code /spawn}, we record the target
 * {@link SpawnConfig.SpawnLocation}, their current position, and a 3-second
 * countdown. Every server tick we advance each countdown; when it expires
 * we execute the teleport and drop the entry. Movement beyond
 * {@link #MOVEMENT_THRESHOLD_SQ}, a dimension change, death or disconnect
 * cancels the countdown.
 *
 * <p>Countdowns run on the server tick so that player position reads
 * happen on the server thread.
 */
public final class CountdownScheduler {

    private static final Logger LOGGER = LoggerFactory.getLogger("WeldaVex");

    /** Total countdown length in server ticks (20 TPS => 3 seconds). */
    public static final int COUNTDOWN_TICKS = 60;

    /**
     * Maximum squared distance (in blocks²) the player may move before
     * their teleport is cancelled. {@code 0.3 * 0.3 = 0.09} ⇒ roughly
     * a third of a block.
     */
    private static final double MOVEMENT_THRESHOLD_SQ = 0.09;

    /** UUID → Countdown for every player with a pending teleport. */
    private static final ConcurrentMap<UUID, Countdown> ACTIVE = new ConcurrentHashMap<>();

    private CountdownScheduler() {}

    /**
     * Register the server-tick listener.
     */
    public static void init(MinecraftServer server) {
        // Call once per server. Each extra registration would advance every countdown one more
        // step per tick.
        ServerTickEvents.END_SERVER_TICK.register(CountdownScheduler::onEndServerTick);
        // Integer division: 60 / 20 = 3.
        LOGGER.info("CountdownScheduler initialised (countdown = {} ticks = {}s)",
            COUNTDOWN_TICKS, COUNTDOWN_TICKS / 20);
    }

    /**
     * Start (or restart) a countdown for {@code player} targeting
     * {@code spawn}. If the player already has an active countdown it
     * is replaced: a second {@code /spawn} resets the timer.
     * We send an immediate "Teleporting in N..." message so the player
     * gets feedback the moment the command fires.
     *
     * @param player the player to teleport
     * @param spawn  the configured spawn location
     */
    public static void startCountdown(ServerPlayer player, SpawnConfig.SpawnLocation spawn) {
        UUID id = player.getUUID();
        // Only used for logging; `put` below replaces any existing entry either way.
        if (ACTIVE.containsKey(id)) {
            LOGGER.debug("Player {} re-issued /spawn; restarting countdown",
                player.getName().getString());
        }
        ResourceKey<Level> startDim = player.level().dimension();
        double startX = player.getX();
        double startY = player.getY();
        double startZ = player.getZ();
        // A replacement resets `ticksElapsed` to 0 and takes the current position as the new
        // reference point for movement checks.
        ACTIVE.put(id, new Countdown(spawn, startDim, player.getName().getString(),
            startX, startY, startZ));
        // 60 ticks → (60 + 19) / 20 = 3, giving "3 seconds".
        sendCountdownMessage(player, COUNTDOWN_TICKS);
    }

    /**
     * Cancel a player's countdown if present. Idempotent; safe to call
     * on disconnect when the player may or may not have an entry.
     */
    public static void cancelForPlayer(UUID playerId) {
        Countdown removed = ACTIVE.remove(playerId);
        if (removed != null && LOGGER.isDebugEnabled()) {
            LOGGER.debug("Countdown cancelled for {}", removed.playerName);
        }
    }

    // =====================================================================

    private static void onEndServerTick(MinecraftServer server) {
        // Fast path: most ticks have no active countdowns.
        if (ACTIVE.isEmpty()) return;

        // Removing entries while iterating a ConcurrentHashMap is allowed and does not throw
        // ConcurrentModificationException.
        for (Map.Entry<UUID, Countdown> entry : ACTIVE.entrySet()) {
            UUID playerId = entry.getKey();
            Countdown c = entry.getValue();

            // Looked up fresh each tick, so a reconnected player gets a new entity object rather
            // than a stale one.
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player == null || player.hasDisconnected()) {
                // disconnected between ticks; drop the entry
                ACTIVE.remove(playerId);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Countdown cancelled for {} (disconnected)", c.playerName);
                }
                continue;
            }
            if (!player.isAlive()) {
                ACTIVE.remove(playerId);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Countdown cancelled for {} (dead)", c.playerName);
                }
                continue;
            }

            // Dimension change cancels.
            if (!player.level().dimension().equals(c.startDimension)) {
                ACTIVE.remove(playerId);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Countdown cancelled for {} (dimension change)", c.playerName);
                }
                continue;
            }

            // Movement cancels.
            double dx = player.getX() - c.startX;
            double dy = player.getY() - c.startY;
            double dz = player.getZ() - c.startZ;
            // Squared distance avoids a square root. Vertical motion counts too, e.g. dx = 0.2, dz
            // = 0.25 → 0.04 + 0.0625 = 0.1025 > 0.09, which cancels.
            double distSq = dx * dx + dy * dy + dz * dz;
            if (distSq > MOVEMENT_THRESHOLD_SQ) {
                ACTIVE.remove(playerId);
                // Show a "cancelled" overlay message so the player knows why
                // nothing happened.
                player.sendOverlayMessage(
                    Component.literal("Teleport cancelled \u2014 you moved!")
                        .withStyle(ChatFormatting.RED)
                );
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Countdown cancelled for {} (moved {} blocks)",
                        c.playerName, Math.sqrt(distSq));
                }
                continue;
            }

            // Advance the counter.
            c.ticksElapsed++;
            // Update the display every 20 ticks (once per second). The
            // player sees 3, 2, 1 seconds, then the teleport on the 60th tick.
            int ticksRemaining = COUNTDOWN_TICKS - c.ticksElapsed;
            int secondsRemaining = (ticksRemaining + 19) / 20; // ceiling to seconds
            // Fires at elapsed 20 and 40 (remaining 40 and 20), showing "2 seconds" then "1
            // second". At 60 the remaining count is 0, so no message is sent.
            if (c.ticksElapsed % 20 == 0 && ticksRemaining > 0) {
                sendCountdownMessage(player, ticksRemaining);
            }

            // The cancel checks run before this, so moving on the final tick still cancels.
            if (c.ticksElapsed >= COUNTDOWN_TICKS) {
                // Removed before teleporting, so a blocked teleport is not retried and the
                // dimension change it causes cannot cancel anything.
                ACTIVE.remove(playerId);
                executeTeleport(server, player, c.spawn);
            }
        }
    }

    /**
     * Perform the actual teleport for a countdown that has reached the
     * end: requests the destination chunk (async), teleports via a
     * {@link TeleportTransition}, and tells the player if the teleport
     * was blocked.
     */
    private static void executeTeleport(MinecraftServer server, ServerPlayer player,
                                        SpawnConfig.SpawnLocation spawn) {
        // The dimension may have been unloaded during the three-second countdown.
        ServerLevel destLevel = server.getLevel(spawn.dimension);
        if (destLevel == null) {
            player.sendSystemMessage(
                Component.literal("Spawn dimension is no longer loaded \u2014 teleport cancelled.")
                    .withStyle(ChatFormatting.RED)
            );
            LOGGER.warn("Countdown for {} finished but dimension {} was no longer loaded",
                player.getName().getString(), spawn.dimension.identifier());
            return;
        }

        // Not waited on, so the player can arrive before the chunk has finished loading.
        ChunkPreloader.prepareChunkAsync(destLevel, spawn.blockPos());

        // Read before the teleport, while the player is still in the origin level; the log below
        // relies on the same fact.
        boolean crossDim = !player.level().dimension().equals(spawn.dimension);
        TeleportTransition.PostTeleportTransition post = crossDim
            ? TeleportTransition.PLAY_PORTAL_SOUND
            : TeleportTransition.DO_NOTHING;

        TeleportTransition transition = new TeleportTransition(
            destLevel,
            spawn.vec3(),
            Vec3.ZERO,
            spawn.yaw,
            spawn.pitch,
            Set.of(),
            post
        );

        if (crossDim) {
            LOGGER.info("Countdown complete: teleporting {} from {} to spawn at [{}, {}, {}] in {} (cross-dimension)",
                player.getName().getString(), player.level().dimension().identifier(),
                spawn.x, spawn.y, spawn.z, spawn.dimension.identifier());
        } else {
            LOGGER.info("Countdown complete: teleporting {} to spawn at [{}, {}, {}]",
                player.getName().getString(), spawn.x, spawn.y, spawn.z);
        }
        Entity result = player.teleport(transition);
        if (result == null) {
            player.sendSystemMessage(
                Component.literal("Teleport was blocked (likely an unloaded dimension or end-gateway issue).")
                    .withStyle(ChatFormatting.RED)
            );
        } else {
            player.sendOverlayMessage(
                Component.literal("Teleported to spawn")
                    .withStyle(ChatFormatting.GREEN)
            );
        }
    }

    /** Send the "Teleporting to spawn in N..." overlay message. */
    private static void sendCountdownMessage(ServerPlayer player, int ticksRemaining) {
        // Round ticks up to whole seconds.
        int seconds = (ticksRemaining + 19) / 20;
        // Singular only for exactly 1, e.g. "1 second" but "2 seconds".
        String s = (seconds == 1) ? "second" : "seconds";
        String text = String.format("Teleporting to spawn in %d %s... Do not move!", seconds, s);
        MutableComponent msg = Component.literal(text).withStyle(ChatFormatting.YELLOW);
        player.sendOverlayMessage(msg);
    }

    /** Per-player countdown state. Fields are mutable; access is single-threaded (server tick). */
    private static final class Countdown {
        final SpawnConfig.SpawnLocation spawn;
        final ResourceKey<Level> startDimension;
        final String playerName;
        final double startX;
        final double startY;
        final double startZ;
        /**
         * The only mutable field. It is written only from the tick handler.
         */
        int ticksElapsed;

        Countdown(SpawnConfig.SpawnLocation spawn,
                  ResourceKey<Level> startDimension,
                  String playerName,
                  double startX, double startY, double startZ) {
            this.spawn = spawn;
            this.startDimension = startDimension;
            this.playerName = playerName;
            this.startX = startX;
            this.startY = startY;
            this.startZ = startZ;
            this.ticksElapsed = 0;
        }
    }
}
