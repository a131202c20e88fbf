// Stand-in for Minecraft's MinecraftServer: three levels, the players, known profiles, ops, the world folder and the command tree.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    /** Every playerdata file is named by a known player's UUID; the profile cache has those whose file holds their name. */
    public MinecraftServer(Path worldFolder) throws IOException {
        this.worldFolder = worldFolder;
        // Only these three levels exist; Minecraft also loads dimensions that datapacks define.
        for (String dimension : new String[] {"overworld", "the_nether", "the_end"}) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(dimension));
            levels.put(key, new ServerLevel(key));
        }
        // Each .dat file is read as plain text holding the player's name, whereas Minecraft stores
        // NBT there and fills its profile cache from the user cache file.
        Path playerData = Files.createDirectories(m_129843_(LevelResource.f_78176_));
        try (DirectoryStream<Path> files = Files.newDirectoryStream(playerData, "*.dat")) {
            for (Path file : files) {
                String fileName = file.getFileName().toString();
                UUID id = UUID.fromString(fileName.substring(0, fileName.length() - 4));
                String name = Files.readString(file).trim();
                if (!name.isEmpty()) {
                    profileCache.add(new GameProfile(id, name));
                }
            }
        }
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public GameProfileCache m_129927_() {
        return profileCache;
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld")));
    }

    public Path m_129843_(LevelResource resource) {
        return worldFolder.resolve(resource.folder());
    }

    public CommandDispatcher<CommandSourceStack> getCommands() {
        return commands;
    }
}
