// Stand-in for Minecraft's BlockTags (no registry serves Minecraft).
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {

    public static final TagKey<Block> BEDS = new TagKey<>(Identifier.parse("beds"));

    private BlockTags() {}
}
