// Stand-in for Minecraft's ServerChunkCache (no registry serves Minecraft): chunks are loaded at once when a ticket asks.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {

    private final ServerLevel level;
    private final Set<ChunkPos> loaded = new HashSet<>();

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** Loads the square of chunks {@code radius} around {@code pos}; the future is already complete. */
    public CompletableFuture<?> addTicketAndLoadWithRadius(TicketType type, ChunkPos pos, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                loaded.add(new ChunkPos(pos.x() + dx, pos.z() + dz));
            }
        }
        level.getServer().print("ticket " + type + " radius " + radius + " at chunk [" + pos.x() + ", " + pos.z()
            + "] in " + level.dimension().identifier() + " (" + loaded.size() + " chunks loaded)");
        return CompletableFuture.completedFuture(null);
    }
}
