// Stand-in for Minecraft's TagKey (no registry serves Minecraft): the name of a group of blocks.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey<T>(Identifier location) {}
