// Stand-in for Minecraft's GlobalPos (no registry serves Minecraft): a block in a dimension.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {}
