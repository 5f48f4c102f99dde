// Stand-in for Minecraft's CompoundTag (no registry serves Minecraft): a player's saved data, kept as text properties.
package net.minecraft.nbt;

import java.util.Properties;

public class CompoundTag extends Properties {}
