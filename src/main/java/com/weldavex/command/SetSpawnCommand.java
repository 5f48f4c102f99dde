/*
 * Registers the admin command tree "ed" with three subcommands: setspawn, clearspawn and reload,
 * all guarded by one permission check on the root literal. setspawn reads the calling player's
 * dimension, exact position and rotation, builds a SpawnConfig.SpawnLocation and passes it to
 * SpawnConfig.setSpawn, which stores it in memory and writes it to disk. clearspawn passes null to
 * the same method, and reload re-reads the file. Each handler reports with sendSuccess and
 * broadcast set to true, so other operators see the change too.
 */
package com.weldavex.command;

import com.weldavex.config.SpawnConfig;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.level.Level;

/**
 * Admin command {@code /ed setspawn}. Defines (or clears) the global spawn
 * location. Requires the game master permission level.
 */
public final class SetSpawnCommand {

    /**
     * Minimum permission level required for the {@code /ed} subcommands.
     */
    private static final PermissionLevel REQUIRED_LEVEL = PermissionLevel.GAMEMASTERS;

    /**
     * The private constructor means the class only holds static members.
     */
    private SetSpawnCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires predicate sits on the root "ed" literal, so it applies to all three
        // subcommands. A source that fails it can neither run nor see any of them.
        dispatcher.register(
            Commands.literal("ed")
                .requires(SetSpawnCommand::hasAdminPermission)

                // /ed setspawn  → performed at the caller's position/dimension
                .then(Commands.literal("setspawn")
                    .executes(SetSpawnCommand::handleSetSpawn)
                )

                // /ed clearspawn  → removes the spawn configuration
                .then(Commands.literal("clearspawn")
                    .executes(SetSpawnCommand::handleClearSpawn)
                )

                // /ed reload  → re-read spawn.json from disk
                .then(Commands.literal("reload")
                    .executes(SetSpawnCommand::handleReload)
                )
        );
    }

    // ------------------------------------------------------------------------
    // Permission check
    // ------------------------------------------------------------------------
    private static boolean hasAdminPermission(CommandSourceStack src) {
        // Level-based permission sets are compared by number, so a source at exactly GAMEMASTERS
        // passes and any lower level fails. Other permission implementations are asked for the
        // equivalent HasCommandLevel permission instead.
        PermissionSet perms = src.permissions();
        if (perms instanceof LevelBasedPermissionSet lbs) {
            return lbs.level().isEqualOrHigherThan(REQUIRED_LEVEL);
        }
        // Fallback for non-level-based permission sets
        return perms.hasPermission(new Permission.HasCommandLevel(REQUIRED_LEVEL));
    }

    // ------------------------------------------------------------------------
    // /ed setspawn
    // ------------------------------------------------------------------------
    private static int handleSetSpawn(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        // getPlayerOrException throws CommandSyntaxException when the source is not a player, such
        // as the console or a command block. So setspawn can only be run in-game, because it needs
        // a body to take a position from.
        ServerPlayer player = src.getPlayerOrException();

        // The dimension is captured along with the coordinates, so the spawn can later point into
        // a different dimension from the one the /spawn caller is in.
        ResourceKey<Level> dim = player.level().dimension();

        // Raw double coordinates are kept, not block-aligned ones. For example, standing at 10.7,
        // 64.0, -3.2 stores exactly those values, and the reply shows [10.70, 64.00, -3.20].
        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();
        // In Minecraft, the Y rotation is the horizontal facing (yaw) and the X rotation is the
        // up/down angle (pitch). Both are stored so the teleport restores the facing too.
        float yaw = player.getYRot();
        float pitch = player.getXRot();

        SpawnConfig.SpawnLocation location = new SpawnConfig.SpawnLocation(dim, x, y, z, yaw, pitch);
        // setSpawn updates the in-memory value first and then writes spawn.json, all before this
        // reply is built.
        SpawnConfig.setSpawn(location);

        src.sendSuccess(
            () -> Component.literal("WeldaVex set to ")
                .append(Component.literal(String.format("[%.2f, %.2f, %.2f]", x, y, z)))
                .append(Component.literal(" in dimension "))
                .append(Component.literal(dim.identifier().toString()))
                .append(Component.literal(" (yaw=" + String.format("%.1f", yaw) + ", pitch=" + String.format("%.1f", pitch) + ")"))
                .append(Component.literal(" — new players will now spawn here on first join.")),
            true // broadcast to admins
        );
        // SINGLE_SUCCESS is 1, the result count Brigadier reports for a successful run.
        return Command.SINGLE_SUCCESS;
    }

    // ------------------------------------------------------------------------
    // /ed clearspawn
    // ------------------------------------------------------------------------
    private static int handleClearSpawn(CommandContext<CommandSourceStack> ctx) {
        // Passing null empties the in-memory spawn and makes save delete spawn.json, so /spawn
        // afterwards answers that no spawn has been set.
        SpawnConfig.setSpawn(null);
        ctx.getSource().sendSuccess(
            () -> Component.literal("WeldaVex cleared."),
            true
        );
        return Command.SINGLE_SUCCESS;
    }

    // ------------------------------------------------------------------------
    // /ed reload
    // ------------------------------------------------------------------------
    private static int handleReload(CommandContext<CommandSourceStack> ctx) {
        // The in-memory spawn becomes whatever the file now holds. A missing or unreadable file
        // leaves it empty even if one was set before, and this success message is sent either way.
        SpawnConfig.reload();
        ctx.getSource().sendSuccess(
            () -> Component.literal("WeldaVex reloaded from disk."),
            true
        );
        return Command.SINGLE_SUCCESS;
    }
}
