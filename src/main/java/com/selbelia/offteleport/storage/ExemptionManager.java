package com.selbelia.offteleport.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps a set of player UUIDs in memory and mirrors it to a JSON file under the config folder; the
 * file is read on first use, and again on each use until it reads.
 */
public class ExemptionManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "ferventes_offline_teleport_exempt.json";
    private static final Set<UUID> EXEMPT = new HashSet<>();
    private static boolean initialized = false;

    public static void lazyInit() {
        if (!initialized) {
            load();
            initialized = true;
        }
    }

    public static boolean isExempt(UUID uuid) {
        lazyInit();
        return EXEMPT.contains(uuid);
    }

    public static void addExempt(UUID uuid) {
        lazyInit();
        EXEMPT.add(uuid);
        save();
    }

    public static void removeExempt(UUID uuid) {
        lazyInit();
        EXEMPT.remove(uuid);
        save();
    }

    public static Set<UUID> getAllExempt() {
        lazyInit();
        return new HashSet<>(EXEMPT);
    }

    private static void load() {
        File file = getConfigFile();
        // A missing file is created at once as an empty array, so it exists for later edits.
        if (!file.exists()) {
            save();
            return;
        }

        try (FileReader reader = new FileReader(file)) {
            // A file holding only "null" or nothing yields null, which leaves the set empty.
            UUID[] arr = GSON.fromJson(reader, UUID[].class);
            if (arr != null) {
                for (UUID u : arr) {
                    EXEMPT.add(u);
                }
            }
        } catch (Exception e) {
            // A file that cannot be read is not taken as empty, so no save overwrites it.
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    private static void save() {
        File file = getConfigFile();
        file.getParentFile().mkdirs();

        // Writes the whole set on every change, replacing the file contents.
        try (FileWriter writer = new FileWriter(file)) {
            GSON.toJson(EXEMPT, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static File getConfigFile() {
        return new File("config", FILE_NAME);
    }
}
