package com.weldavex;

import com.weldavex.command.SetSpawnCommand;
import com.weldavex.command.SpawnCommand;
import com.weldavex.config.SpawnConfig;
import com.weldavex.util.CountdownScheduler;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-side entry point. This mod does NOT need to be installed on clients —
 * it runs entirely server-side (Fabric supports dedicated-server-only mods via
 * {@link DedicatedServerModInitializer}).
 *
 * <h2>Lifecycle</h2>
 * <ol>
 *   <li>{@code SERVER_STARTING} — load config from disk ({@link SpawnConfig#init}) and
 *       initialise the {@link CountdownScheduler}.</li>
 *   <li>{@code COMMAND_REGISTRATION} — register {@code /ed} and {@code /spawn} commands.</li>
 * </ol>
 */
public final class WeldaVex implements DedicatedServerModInitializer {

    public static final String MOD_ID = "weldavex";
    /**
     * Same logger name as SpawnCommand and SpawnConfig, so all output from the mod shares one
     * prefix.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("WeldaVex");

    @Override
    public void onInitializeServer() {
        LOGGER.info("WeldaVex initialising (MC 26.1.2, Fabric Loader 0.18.4)");

        // 1. Config load on server start ----------------------------------------
        ServerLifecycleEvents.SERVER_STARTING.register(this::onServerStarting);

        // 2. Commands -----------------------------------------------------------
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Both commands are registered on the same dispatcher each time the callback fires.
            // Only /ed carries a permission requirement; /spawn is open to every player.
            SetSpawnCommand.register(dispatcher);
            SpawnCommand.register(dispatcher);
        });

        LOGGER.info("WeldaVex ready. Use /ed setspawn to define the spawn.");
    }

    // ------------------------------------------------------------------------
    // Lifecycle handlers
    // ------------------------------------------------------------------------
    private void onServerStarting(MinecraftServer server) {
        // Runs on server start rather than in onInitializeServer because both need the
        // MinecraftServer instance, which does not exist yet during mod initialisation. The config
        // loads before the scheduler is set up.
        SpawnConfig.init(server);
        CountdownScheduler.init(server);
    }
}
