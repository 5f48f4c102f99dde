// Stand-in for Minecraft's CommandSourceStack (no registry serves Minecraft): who runs a command, with what permissions; its
// answers go to the server's output as [NAME] TEXT.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {

    private final MinecraftServer server;
    private final String textName;
    private final ServerPlayer player;
    private final PermissionSet permissions;

    /** {@code player} is null for the console. */
    public CommandSourceStack(MinecraftServer server, String textName, ServerPlayer player, PermissionSet permissions) {
        this.server = server;
        this.textName = textName;
        this.player = player;
        this.permissions = permissions;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** The stand-in has no other admins online to tell, so {@code broadcastToAdmins} changes nothing. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        server.print("[" + textName + "] " + message.get().getString());
    }

    public void sendFailure(Component message) {
        server.print("[" + textName + "] error: " + message.getString());
    }
}
