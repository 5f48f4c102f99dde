// Stand-in for Minecraft's BlockState (no registry serves Minecraft): a block with the values of its properties.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {

    private final Block block;
    private final Map<IntegerProperty, Integer> values;

    public BlockState(Block block, Map<IntegerProperty, Integer> values) {
        this.block = block;
        this.values = values;
    }

    public boolean is(TagKey<Block> tag) {
        return block.tags().contains(tag);
    }

    public Block getBlock() {
        return block;
    }

    /**
     * A property this state lacks fails on unboxing null here; Minecraft throws
     * IllegalArgumentException.
     */
    public int getValue(IntegerProperty property) {
        return values.get(property);
    }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return new VoxelShape(!block.hasCollision());
    }
}
