// Stand-in for Minecraft's PermissionSet (no registry serves Minecraft).
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
    boolean hasPermission(Permission permission);
}
