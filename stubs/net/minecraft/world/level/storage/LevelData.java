// Stand-in for Minecraft's LevelData (no registry serves Minecraft): its RespawnData, a respawn block with a facing.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface LevelData {

    record RespawnData(GlobalPos globalPos, float yaw, float pitch) {

        public static RespawnData of(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
            return new RespawnData(new GlobalPos(dimension, pos), yaw, pitch);
        }
    }
}
