// Stand-in for Minecraft's RespawnAnchorBlock (no registry serves Minecraft): a full block with a charge of 0 to 4.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class RespawnAnchorBlock extends Block {

    public static final IntegerProperty CHARGE = new IntegerProperty("charge");

    public RespawnAnchorBlock() {
        super(true, Set.of());
    }
}
