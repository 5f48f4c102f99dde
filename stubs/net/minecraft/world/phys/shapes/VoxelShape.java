// Stand-in for Minecraft's VoxelShape (no registry serves Minecraft): only whether a block has any collision shape.
package net.minecraft.world.phys.shapes;

public record VoxelShape(boolean isEmpty) {}
