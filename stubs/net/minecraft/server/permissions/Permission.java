// Stand-in for Minecraft's Permission (no registry serves Minecraft).
package net.minecraft.server.permissions;

public interface Permission {

    record HasCommandLevel(PermissionLevel level) implements Permission {}
}
