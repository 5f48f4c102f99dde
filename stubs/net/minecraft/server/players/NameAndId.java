// Stand-in for Minecraft's NameAndId (no registry serves Minecraft).
package net.minecraft.server.players;

import java.util.UUID;

public record NameAndId(UUID id, String name) {}
