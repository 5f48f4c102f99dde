/*
 * Holds at most one spawn location in a volatile static field and mirrors it to spawn.json under
 * the server's config directory. init fixes the file path and loads the file, setSpawn replaces
 * the field and saves, and reload loads again. A Mojang Codec converts between SpawnLocation and
 * JSON in both directions, with Gson used only to print the encoded tree. Until init has run, save
 * only logs a warning and load leaves the spawn empty.
 */
package com.weldavex.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages persistent storage of the WeldaVex coordinates on disk.
 *
 * <h2>Storage</h2>
 * <p>Stored as JSON at {@code <server-dir>/config/weldavex/spawn.json}.
 * <pre>
 * {
 *   "dimension": "minecraft:overworld",
 *   "x": 0.5,
 *   "y": 64.0,
 *   "z": 0.5,
 *   "yaw": 0.0,
 *   "pitch": 0.0
 * }
 * </pre>
 *
 * <h2>Thread-safety</h2>
 * Load and save are synchronized on the class.
 */
public final class SpawnConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("WeldaVex");

    /**
     * Pretty printing produces the indented layout shown in the class comment. With HTML escaping
     * turned off, characters such as = or < are written literally instead of as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder()
        .setPrettyPrinting()
        .disableHtmlEscaping()
        .create();

    private static final String CONFIG_DIR_NAME    = "weldavex";
    private static final String CONFIG_FILE_NAME    = "spawn.json";

    /**
     * All fields are final and set once in the constructor, so one instance can be read from
     * currentSpawn by several threads without copying.
     */
    public static final class SpawnLocation {
        public final ResourceKey<Level> dimension;
        public final double x, y, z;
        public final float yaw, pitch;

        public SpawnLocation(ResourceKey<Level> dimension, double x, double y, double z, float yaw, float pitch) {
            this.dimension = dimension;
            this.x = x; this.y = y; this.z = z;
            this.yaw = yaw; this.pitch = pitch;
        }

        /** Block-aligned position. */
        public BlockPos blockPos() { return BlockPos.containing(x, y, z); }

        /** Vec3 for teleport — includes fractional part. */
        public Vec3 vec3() { return new Vec3(x, y, z); }

        /**
         * Converts to {@link LevelData.RespawnData}.
         */
        public LevelData.RespawnData toRespawnData() {
            // The respawn data gets the block-aligned position from blockPos, which floors each
            // coordinate: (10.7, 64.0, -3.2) becomes block (10, 64, -4). Yaw and pitch pass
            // through unchanged.
            return LevelData.RespawnData.of(dimension, blockPos(), yaw, pitch);
        }

        @Override
        public String toString() {
            // This is the text written by the load success log line.
            return String.format("Spawn[dim=%s, xyz=(%.2f, %.2f, %.2f), yaw=%.2f, pitch=%.2f]",
                dimension.identifier(), x, y, z, yaw, pitch);
        }
    }

    // Builds a SpawnLocation from the fields decoded by CODEC.
    private static SpawnLocation decode(String dimensionId, double x, double y, double z, float yaw, float pitch) {
        // An id without a namespace, such as "overworld", resolves to the minecraft namespace. A
        // malformed id makes parse throw, which load's RuntimeException handler catches.
        Identifier identifier = Identifier.parse(dimensionId);
        ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, identifier);
        return new SpawnLocation(dim, x, y, z, yaw, pitch);
    }

    /**
     * The JSON keys are exactly these six names. The dimension is stored as its string id and
     * turned back into a key by decode. Every key is declared with fieldOf, so a missing key is a
     * codec error rather than a default value.
     */
    public static final Codec<SpawnLocation> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.STRING.fieldOf("dimension").forGetter(s -> s.dimension.identifier().toString()),
        Codec.DOUBLE.fieldOf("x").forGetter(s -> s.x),
        Codec.DOUBLE.fieldOf("y").forGetter(s -> s.y),
        Codec.DOUBLE.fieldOf("z").forGetter(s -> s.z),
        Codec.FLOAT.fieldOf("yaw").forGetter(s -> s.yaw),
        Codec.FLOAT.fieldOf("pitch").forGetter(s -> s.pitch)
    ).apply(instance, SpawnConfig::decode));

    // In-memory state
    private static volatile SpawnLocation currentSpawn = null;
    /**
     * Stays null until init runs, and both load and save check for that.
     */
    private static Path configPath = null;

    /** Call from {@code SERVER_STARTING} to initialise config location. */
    public static void init(MinecraftServer server) {
        // For a server in directory S, this gives S/config/weldavex, and the file becomes
        // S/config/weldavex/spawn.json.
        Path root = server.getServerDirectory().resolve("config").resolve(CONFIG_DIR_NAME);
        try {
            Files.createDirectories(root);
        } catch (IOException e) {
            LOGGER.error("Failed to create config directory {}", root, e);
        }
        configPath = root.resolve(CONFIG_FILE_NAME);
        load();
    }

    /** Current spawn location, or empty if none configured. */
    public static Optional<SpawnLocation> getSpawn() {
        return Optional.ofNullable(currentSpawn);
    }

    /** Persist a new spawn location. Overwrites any existing one; {@code null} clears it. */
    public static void setSpawn(SpawnLocation spawn) {
        // Memory is updated before writing, so getSpawn returns the new value even if the disk
        // write then fails.
        currentSpawn = spawn;
        save();
    }

    /** Reload from disk. Called from config-reload command. */
    public static void reload() {
        load();
    }

    // -------------------------------------------------------------------------
    // Load / Save
    // -------------------------------------------------------------------------
    private static synchronized void load() {
        // A missing file is the normal "no spawn" state. It also clears any spawn held in memory,
        // so a reload after the file is deleted by hand drops the spawn.
        if (configPath == null || !Files.exists(configPath)) {
            currentSpawn = null;
            return;
        }
        try {
            String raw = Files.readString(configPath, StandardCharsets.UTF_8);
            // getAsJsonObject throws IllegalStateException when the top level is an array or a
            // primitive; the RuntimeException branch below catches it.
            JsonObject obj = JsonParser.parseString(raw).getAsJsonObject();
            DataResult<SpawnLocation> result = CODEC.parse(JsonOps.INSTANCE, obj);
            // resultOrPartial logs the codec's error message. It keeps a partial result when the
            // codec offers one, and otherwise falls back to null.
            currentSpawn = result
                .resultOrPartial(err -> LOGGER.error("Malformed spawn config: {}", err))
                .orElse(null);
            if (currentSpawn != null) {
                LOGGER.info("WeldaVex loaded: {}", currentSpawn);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to read spawn config {}", configPath, e);
            currentSpawn = null;
        } catch (RuntimeException e) {
            // Invalid JSON, a top level that is not an object, or an invalid dimension id.
            LOGGER.error("Malformed spawn config: {}", e.getMessage());
            currentSpawn = null;
        }
    }

    /**
     * Shares the class lock with load, so a reload and a write cannot interleave.
     */
    private static synchronized void save() {
        if (configPath == null) {
            LOGGER.warn("Cannot save spawn — config path not initialised");
            return;
        }
        if (currentSpawn == null) {
            // Deleting the file, rather than writing an empty one, lets the next load take the
            // missing-file branch and leave the spawn empty.
            try { Files.deleteIfExists(configPath); } catch (IOException ignored) {}
            return;
        }
        // encodeStart yields a general JsonElement; the filter and cast keep only an object, so
        // Gson always prints a JSON object.
        JsonObject obj = CODEC.encodeStart(JsonOps.INSTANCE, currentSpawn)
            .result()
            .filter(j -> j instanceof JsonObject)
            .map(j -> (JsonObject) j)
            .orElseGet(JsonObject::new);

        String json = GSON.toJson(obj);
        // Write atomically via temp file
        Path tmp = configPath.resolveSibling(CONFIG_FILE_NAME + ".tmp");
        try {
            // The temporary file sits next to spawn.json, so the move below stays within one
            // directory.
            Files.writeString(tmp, json, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
            // ATOMIC_MOVE replaces spawn.json in one step, so a reader sees either the old content
            // or the new, never a partly written file. If the file system cannot do that,
            // Files.move throws an IOException, which is logged below.
            Files.move(tmp, configPath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            LOGGER.error("Failed to persist spawn config {}", configPath, e);
        }
    }

    /**
     * The private constructor means the class only holds static members.
     */
    private SpawnConfig() {}
}
