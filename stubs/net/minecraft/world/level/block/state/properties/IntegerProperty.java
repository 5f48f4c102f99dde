// Stand-in for Minecraft's IntegerProperty (no registry serves Minecraft): the name of a block state's whole-number value.
package net.minecraft.world.level.block.state.properties;

public record IntegerProperty(String name) {}
