// Stand-in for Minecraft's Block (no registry serves Minecraft): whether it has a collision shape, and its tags.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Block {

    private final boolean hasCollision;
    private final Set<TagKey<Block>> tags;

    public Block(boolean hasCollision, Set<TagKey<Block>> tags) {
        this.hasCollision = hasCollision;
        this.tags = tags;
    }

    public boolean hasCollision() {
        return hasCollision;
    }

    public Set<TagKey<Block>> tags() {
        return tags;
    }

    public BlockState defaultBlockState() {
        return new BlockState(this, Map.of());
    }
}
