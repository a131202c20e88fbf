/*
 * Holds at most one pending position per player UUID, with x, y, z and a dimension id as text, in
 * a static map that is mirrored to a JSON file under the config folder. The file is read on the
 * first call to any public method, and each change rewrites the whole file. setPendingTeleport
 * records a target, and applyPendingTeleport moves the given player there and drops the entry once
 * the target level is found.
 */
package com.selbelia.offteleport.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PendingTeleportManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "ferventes_offline_teleports.json";
    private static final Map<UUID, PendingTeleport> PENDING_TELEPORTS = new HashMap<>();
    private static boolean initialized = false;

    /**
     * The dimension is kept as a string so Gson can write it; applyPendingTeleport turns it back
     * into a level key.
     */
    public record PendingTeleport(double x, double y, double z, String dimension) {}

    /**
     * load catches its own errors, so the flag is set after any attempt and the file is read only
     * once.
     */
    public static void lazyInit() {
        if (!initialized) {
            load();
            initialized = true;
        }
    }

    /**
     * A second call for the same UUID replaces the earlier entry.
     */
    public static void setPendingTeleport(UUID playerUuid, double x, double y, double z, ResourceKey<Level> dimension) {
        lazyInit();
        PENDING_TELEPORTS.put(playerUuid, new PendingTeleport(x, y, z, dimension.m_135782_().toString()));
        save();
    }

    public static void applyPendingTeleport(ServerPlayer player) {
        lazyInit();
        PendingTeleport pending = PENDING_TELEPORTS.get(player.m_20148_());
        if (pending != null) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // If there is no server or the dimension no longer exists, the entry is kept, in memory
            // and in the file.
            if (server != null) {
                // Rebuilds the level key from the stored text under Registries.f_256858_, then
                // asks the server for that level.
                ResourceKey<Level> targetDim = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(pending.dimension()));
                ServerLevel targetLevel = server.m_129880_(targetDim);
                if (targetLevel != null) {
                    // The entry is taken out of the map before the teleport, so it is applied at
                    // most once.
                    PENDING_TELEPORTS.remove(player.m_20148_());
                    // A target in another level goes through m_8999_, keeping the values of
                    // m_146908_ and m_146909_; a target in the same level uses m_6021_.
                    if (player.m_9236_() != targetLevel) {
                        player.m_8999_(targetLevel, pending.x(), pending.y(), pending.z(), player.m_146908_(), player.m_146909_());
                    } else {
                        player.m_6021_(pending.x(), pending.y(), pending.z());
                    }
                    save();
                }
            }
        }
    }

    public static boolean hasPendingTeleport(UUID playerUuid) {
        lazyInit();
        return PENDING_TELEPORTS.containsKey(playerUuid);
    }

    public static void removePendingTeleport(UUID playerUuid) {
        lazyInit();
        PENDING_TELEPORTS.remove(playerUuid);
        save();
    }

    public static Map<UUID, PendingTeleport> getAllPending() {
        lazyInit();
        // Callers get a copy, so changing it does not touch the stored entries.
        return new HashMap<>(PENDING_TELEPORTS);
    }

    private static void load() {
        File file = getConfigFile();
        // Unlike a write, a missing file is not created here; the map just stays empty.
        if (!file.exists()) {
            return;
        }

        try (FileReader reader = new FileReader(file)) {
            // The TypeToken carries the generic key and value types that a plain class literal
            // would lose.
            Type type = new TypeToken<Map<UUID, PendingTeleport>>() {}.getType();
            Map<UUID, PendingTeleport> loaded = GSON.fromJson(reader, type);
            if (loaded != null) {
                PENDING_TELEPORTS.putAll(loaded);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void save() {
        File file = getConfigFile();
        file.getParentFile().mkdirs();

        // A failed write is only printed, and the map in memory keeps the change.
        try (FileWriter writer = new FileWriter(file)) {
            GSON.toJson(PENDING_TELEPORTS, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static File getConfigFile() {
        return new File("config", FILE_NAME);
    }
}
