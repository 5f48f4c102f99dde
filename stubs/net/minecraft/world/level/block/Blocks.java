// Stand-in for Minecraft's Blocks (no registry serves Minecraft): the blocks the stand-in server can place.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.BlockTags;

public final class Blocks {

    public static final Block AIR = new Block(false, Set.of());
    public static final Block STONE = new Block(true, Set.of());
    public static final Block RED_BED = new Block(true, Set.of(BlockTags.BEDS));
    public static final Block RESPAWN_ANCHOR = new RespawnAnchorBlock();

    private Blocks() {}
}
