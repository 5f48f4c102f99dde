// Stand-in for Minecraft's PermissionLevel (no registry serves Minecraft): the levels the stand-in server hands out, lowest first.
package net.minecraft.server.permissions;

public enum PermissionLevel {
    ALL, GAMEMASTERS;

    public boolean isEqualOrHigherThan(PermissionLevel other) {
        return compareTo(other) >= 0;
    }
}
