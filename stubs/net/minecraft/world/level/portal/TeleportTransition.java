// Stand-in for Minecraft's TeleportTransition (no registry serves Minecraft): where a teleport goes, and what follows it.
package net.minecraft.world.level.portal;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot,
                                 Set<?> relatives, PostTeleportTransition postTeleportTransition) {

    public static final PostTeleportTransition DO_NOTHING = entity -> {};
    /**
     * Prints a line instead of playing Minecraft's portal travel sound.
     */
    public static final PostTeleportTransition PLAY_PORTAL_SOUND = entity -> ((ServerPlayer) entity).print("sound: portal travel");

    @FunctionalInterface
    public interface PostTeleportTransition {
        void onTransition(Entity entity);
    }
}
