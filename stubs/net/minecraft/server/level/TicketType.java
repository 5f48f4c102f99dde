// Stand-in for Minecraft's TicketType (no registry serves Minecraft).
package net.minecraft.server.level;

public enum TicketType {
    PORTAL
}
