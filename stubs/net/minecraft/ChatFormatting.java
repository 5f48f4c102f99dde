// Stand-in for Minecraft's ChatFormatting (no registry serves Minecraft): the colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    RED, GREEN, YELLOW
}
