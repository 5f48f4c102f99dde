// Stand-in for Minecraft's ServerPlayer (no registry serves Minecraft): a place, a facing, a respawn point, alive or dead,
// online or gone; what it is told goes to the server's output as [NAME] TEXT.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.LevelData;

public class ServerPlayer extends Entity {

    private final UUID uuid;
    private final String name;
    private ServerLevel level;
    private double x, y, z;
    private float yRot, xRot;
    private boolean alive = true;
    private boolean disconnected;
    private RespawnConfig respawnConfig;

    /** A player at the bottom centre of the world spawn. */
    public ServerPlayer(MinecraftServer server, UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
        this.level = server.overworld();
        this.x = MinecraftServer.WORLD_SPAWN.x() + 0.5;
        this.y = MinecraftServer.WORLD_SPAWN.y();
        this.z = MinecraftServer.WORLD_SPAWN.z() + 0.5;
    }

    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {}

    public ServerLevel level() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public UUID getUUID() { return uuid; }
    public Component getName() { return Component.literal(name); }
    public boolean isAlive() { return alive; }
    public boolean hasDisconnected() { return disconnected; }
    public RespawnConfig getRespawnConfig() { return respawnConfig; }

    /**
     * sendMessage is ignored here, while Minecraft can tell the player that their respawn point
     * was set.
     */
    public void setRespawnPosition(RespawnConfig respawnConfig, boolean sendMessage) {
        this.respawnConfig = respawnConfig;
    }

    /**
     * Goes to the server's output here instead of to the player's client.
     */
    public void sendSystemMessage(Component message) {
        print(message.getString());
    }

    public void sendOverlayMessage(Component message) {
        print("overlay: " + message.getString());
    }

    /**
     * deltaMovement and relatives are ignored, so position and facing are set outright, unlike
     * Minecraft, which applies them.
     */
    public ServerPlayer teleport(TeleportTransition transition) {
        moveTo(transition.newLevel(), transition.position().x(), transition.position().y(), transition.position().z(),
            transition.yRot(), transition.xRot());
        transition.postTeleportTransition().onTransition(this);
        return this;
    }

    /** Walks, or goes through a portal, to that place and facing. */
    public void moveTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        this.x = x; this.y = y; this.z = z;
        this.yRot = yRot; this.xRot = xRot;
        level.getServer().print(positionLine());
    }

    public String positionLine() {
        return String.format("%s is at [%.2f, %.2f, %.2f] in %s", name, x, y, z, level.dimension().identifier());
    }

    public void print(String text) {
        level.getServer().print("[" + name + "] " + text);
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    public void disconnect() {
        disconnected = true;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.setProperty("dimension", level.dimension().identifier().toString());
        tag.setProperty("x", Double.toString(x));
        tag.setProperty("y", Double.toString(y));
        tag.setProperty("z", Double.toString(z));
        tag.setProperty("yaw", Float.toString(yRot));
        tag.setProperty("pitch", Float.toString(xRot));
        return tag;
    }

    public void load(CompoundTag tag) {
        level = level.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(tag.getProperty("dimension"))));
        x = Double.parseDouble(tag.getProperty("x"));
        y = Double.parseDouble(tag.getProperty("y"));
        z = Double.parseDouble(tag.getProperty("z"));
        yRot = Float.parseFloat(tag.getProperty("yaw"));
        xRot = Float.parseFloat(tag.getProperty("pitch"));
    }
}
