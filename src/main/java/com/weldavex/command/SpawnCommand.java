/*
 * Registers the player command "spawn". For a player caller, it checks that a spawn is configured
 * and that its dimension is loaded on the server, then hands the player and location to
 * CountdownScheduler.startCountdown. Each failed check sends a failure message and returns 0
 * without starting a countdown.
 */
package com.weldavex.command;

import com.weldavex.config.SpawnConfig;
import com.weldavex.util.CountdownScheduler;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Player-facing {@code /spawn} command. Initiates a 3-second countdown teleport
 * via {@link CountdownScheduler}.
 */
public final class SpawnCommand {

    private static final Logger LOGGER = LoggerFactory.getLogger("WeldaVex");

    private SpawnCommand() {}

    /**
     * Unlike the "ed" tree, there is no requires clause here, so any source may run it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("spawn")
                .executes(SpawnCommand::handleSpawn)
        );
    }

    private static int handleSpawn(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        // A non-player source gets a CommandSyntaxException here, before the config is read.
        ServerPlayer player = src.getPlayerOrException();

        // The spawn is read once into a local Optional, so a clearspawn run after this line does
        // not change the location used below.
        var maybeSpawn = SpawnConfig.getSpawn();
        if (maybeSpawn.isEmpty()) {
            src.sendFailure(Component.literal("No spawn has been set yet. Ask an admin to run /ed setspawn."));
            return 0;
        }

        SpawnConfig.SpawnLocation spawn = maybeSpawn.get();

        // Verify the target level is loaded before locking the player in.
        // getServer() may return null.
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            src.sendFailure(Component.literal("Server context unavailable."));
            return 0;
        }
        // getLevel returns null when the server has no level for that key, for example a dimension
        // id in spawn.json that names a dimension not present on this server.
        ServerLevel destLevel = server.getLevel(spawn.dimension);
        if (destLevel == null) {
            src.sendFailure(Component.literal("Spawn dimension '")
                .append(spawn.dimension.identifier().toString())
                .append(Component.literal("' is not loaded.")));
            LOGGER.warn("Player {} tried /spawn but dimension {} was not loaded",
                player.getName().getString(), spawn.dimension.identifier());
            return 0;
        }

        // The countdown starts before the confirmation is sent. The "3 seconds" in the message is
        // fixed text and is not read from the scheduler. Passing false sends the message only to
        // the caller, not to operators.
        CountdownScheduler.startCountdown(player, spawn);
        src.sendSuccess(
            () -> Component.literal("Teleporting to spawn in 3 seconds. Do NOT move!")
                .withStyle(ChatFormatting.YELLOW),
            false
        );
        return Command.SINGLE_SUCCESS;
    }
}
