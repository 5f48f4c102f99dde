package com.weldavex.util;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Tracks players joining this server for the first time.
 *
 * <p>Used by the first-join redirect flow:
 * <ol>
 *   <li>{@code loadPlayerData} is called during login. When it returns
 *       {@code Optional.empty()} no player data exists yet, meaning
 *       this UUID has not joined this server before.</li>
 *   <li>We mark the UUID as "new" in this tracker.</li>
 *   <li>{@code placeNewPlayer} runs.</li>
 *   <li>We consume the marker and, if an admin spawn is configured,
 *       teleport the player to it.</li>
 *   <li>Any UUID not marked is treated as an existing player and left
 *       to vanilla placement.</li>
 * </ol>
 *
 * <p>A {@link ConcurrentHashMap} is used so concurrent access cannot
 * corrupt the map.
 */
public final class NewPlayerTracker {

    /**
     * The Boolean value is never read; presence of the key is the marker.
     */
    private static final ConcurrentMap<UUID, Boolean> PENDING = new ConcurrentHashMap<>();

    private NewPlayerTracker() {}

    /** Mark {@code playerId} as brand-new. Idempotent. */
    public static void mark(UUID playerId) {
        // Marking the same UUID twice leaves a single entry.
        PENDING.put(playerId, Boolean.TRUE);
    }

    /**
     * If {@code playerId} is marked as new, clear the marker and return
     * {@code true}. Otherwise return {@code false}. Intended for
     * single-shot consumption: call it once per login, right after
     * {@code placeNewPlayer} completes.
     */
    public static boolean consume(UUID playerId) {
        // `remove` returns non-null only for the caller that actually removed the entry, so of two
        // concurrent calls only one gets true.
        return PENDING.remove(playerId) != null;
    }

    /**
     * Test/diagnostic accessor. Returns the number of currently
     * tracked new players (i.e. those not yet consumed).
     */
    public static int pendingCount() {
        // A snapshot only; it can change while the caller is using the result.
        return PENDING.size();
    }
}
