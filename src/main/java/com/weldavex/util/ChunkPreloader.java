package com.weldavex.util;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Preloads the chunk that the admin-configured spawn sits in.
 *
 * <p>When a player respawns or is teleported to spawn, the destination
 * chunk is requested ahead of time so it is loaded (or loading) before
 * the player arrives.
 *
 * <p>Chunks are requested with a {@link TicketType#PORTAL} ticket, which
 * expires on its own, via {@code addTicketAndLoadWithRadius}, which queues
 * the chunk for loading and returns a future that completes once it is loaded.
 */
public final class ChunkPreloader {

    /**
     * Same logger name as the mixin, so both write under one "WeldaVex" category.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("WeldaVex");

    /**
     * Ticket radius (in chunks) around the target position. Radius 1
     * means a 3x3 area (9 chunks).
     */
    private static final int TICKET_RADIUS = 1;

    /**
     * Upper bound (milliseconds) on how long the synchronous variant
     * will wait for the chunk to finish loading before giving up and
     * letting the caller proceed. If exceeded we log a warning and
     * continue rather than refuse the teleport entirely.
     */
    private static final long SYNC_TIMEOUT_MS = 2_000L;

    /**
     * Static helpers only; the class is not meant to be instantiated.
     */
    private ChunkPreloader() {
        // utility class
    }

    /**
     * Queue a temporary load ticket for the chunk containing {@code pos}.
     * Returns a future that completes when the chunk is loaded.
     *
     * <p>Calling with {@code null} for {@code level} or {@code pos}
     * returns a failed future rather than throwing.
     */
    public static CompletableFuture<?> prepareChunkAsync(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            // Callers get a future in every case. Bad arguments surface only when the future is
            // inspected.
            return CompletableFuture.failedFuture(new IllegalArgumentException("null level or pos"));
        }

        // Block coordinates map to 16-block chunks, e.g. block (100, 64, -20) → chunk [6, -2].
        ChunkPos chunkPos = ChunkPos.containing(pos);
        try {
            // addTicketAndLoadWithRadius(TicketType, ChunkPos, int) registers
            // the ticket and returns a future that completes when the
            // chunk has finished loading.
            return level.getChunkSource().addTicketAndLoadWithRadius(
                TicketType.PORTAL,
                chunkPos,
                TICKET_RADIUS
            );
        } catch (Exception e) {
            // Don't let ticket registration failures propagate to the
            // caller; report them through the returned future instead.
            LOGGER.error("Failed to register chunk ticket for [{},{}] in {}",
                chunkPos.x(), chunkPos.z(), level.dimension().identifier(), e);
            // Callers that discard the future (the async uses) never see this failure except
            // through the log.
            return CompletableFuture.failedFuture(e);
        }
    }

    /**
     * Synchronously request the chunk at {@code pos} to be loaded,
     * blocking the caller thread for up to {@link #SYNC_TIMEOUT_MS}
     * milliseconds while the future completes.
     *
     * <p>If the load does not complete within {@link #SYNC_TIMEOUT_MS}
     * we log a warning and return {@code false} so the caller can
     * decide whether to proceed or bail. The ticket stays registered,
     * so the chunk keeps loading; we simply stop blocking on it.
     *
     * @return {@code true} if the chunk finished loading,
     *         {@code false} if we timed out waiting or the call failed
     */
    public static boolean prepareChunkSync(ServerLevel level, BlockPos pos) {
        try {
            // A future that fails completes exceptionally. That lands in the generic catch below
            // and returns false, just like a registration error.
            prepareChunkAsync(level, pos).get(SYNC_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (LOGGER.isDebugEnabled()) {
                ChunkPos cp = ChunkPos.containing(pos);
                LOGGER.debug("Spawn chunk [{},{}] ready in {}",
                    cp.x(), cp.z(), level.dimension().identifier());
            }
            // Reached only if the 3x3 area finished loading within 2000 ms.
            return true;
        } catch (TimeoutException te) {
            ChunkPos cp = ChunkPos.containing(pos);
            LOGGER.warn("Timed out after {}ms waiting for spawn chunk [{},{}] in {} \u2014 proceeding anyway",
                SYNC_TIMEOUT_MS, cp.x(), cp.z(), level.dimension().identifier());
            return false;
        } catch (Exception e) {
            ChunkPos cp = ChunkPos.containing(pos);
            LOGGER.error("Failed to preload spawn chunk [{},{}] in {}",
                cp.x(), cp.z(), level.dimension().identifier(), e);
            return false;
        }
    }
}
