// Stand-in for Minecraft's LevelBasedPermissionSet (no registry serves Minecraft): grants the command levels up to its own.
package net.minecraft.server.permissions;

public record LevelBasedPermissionSet(PermissionLevel level) implements PermissionSet {

    @Override
    public boolean hasPermission(Permission permission) {
        return permission instanceof Permission.HasCommandLevel required && level.isEqualOrHigherThan(required.level());
    }
}
