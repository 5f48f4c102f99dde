// Stand-in for Minecraft's CommandBuildContext (no registry serves Minecraft): handed to command registration, unused by the mod.
package net.minecraft.commands;

public interface CommandBuildContext {}
