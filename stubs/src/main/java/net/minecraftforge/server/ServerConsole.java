// Stand-in for the game server and Forge's loader: loads the mod, then takes typed commands and player joins from standard input.
package net.minecraftforge.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ServerConsole {
    private final MinecraftServer server;
    private final CommandSourceStack source;
    /** Everyone who joined in this run, so a player who joins again is where they left. */
    private final Map<String, ServerPlayer> players = new HashMap<>();

    /** Creates the server in the current folder and loads the mod as Forge does. */
    public ServerConsole(String modClassName) throws Exception {
        server = new MinecraftServer(Path.of("world"));
        ServerLifecycleHooks.setCurrentServer(server);
        Class.forName(modClassName).getConstructor().newInstance();
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands()));
        source = new CommandSourceStack(server, server.overworld(), 4);
    }

    public static void main(String[] args) throws Exception {
        ServerConsole console = new ServerConsole(args[0]);
        System.out.println("Ready: type join NAME, leave NAME, op NAME LEVEL, or a command such as /offtp list");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            console.handle(line.trim());
        }
    }

    public void handle(String line) throws IOException {
        List<String> words = List.of(line.split(" +"));
        try {
            if (words.size() == 2 && words.get(0).equals("join")) {
                join(words.get(1));
            } else if (words.size() == 2 && words.get(0).equals("leave") && players.containsKey(words.get(1))) {
                ServerPlayer player = players.get(words.get(1));
                // Unlike the game, leaving posts no logout event and saves no player data.
                server.m_6846_().m_11314_().remove(player);
                System.out.println(words.get(1) + " left at " + where(player));
            } else if (words.size() == 3 && words.get(0).equals("op")) {
                GameProfile profile = server.m_129927_().get(words.get(1))
                        .orElseThrow(() -> new CommandSyntaxException("Unknown player: " + words.get(1)));
                server.m_6846_().m_11307_().add(profile, Integer.parseInt(words.get(2)));
            } else if (!line.isEmpty()) {
                server.getCommands().execute(line.startsWith("/") ? line.substring(1) : line, source);
            }
        } catch (CommandSyntaxException | RuntimeException e) {
            // As the game does, a command that fails unexpectedly is reported and the server goes on.
            System.out.println(e.getMessage());
        }
    }

    /** A new name gets a UUID derived from it, a playerdata file holding it and a spawn in the overworld. */
    private void join(String name) throws IOException {
        ServerPlayer player = players.get(name);
        if (player == null) {
            // The game's offline UUID hashes "OfflinePlayer:" plus the name, while this hashes the
            // bare name, so the two UUIDs differ.
            GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
            // The game keeps compressed NBT in this file, but here it holds only the name as plain
            // text.
            Files.writeString(server.m_129843_(LevelResource.f_78176_).resolve(profile.getId() + ".dat"), name);
            server.m_129927_().add(profile);
            // New players start at 0, 64, 0 rather than at the level's spawn point as in the game.
            player = new ServerPlayer(server, profile, server.overworld(), new Vec3(0, 64, 0));
            players.put(name, player);
        }
        if (!server.m_6846_().m_11314_().contains(player)) {
            server.m_6846_().m_11314_().add(player);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        }
        System.out.println(name + " joined at " + where(player));
    }

    private static String where(ServerPlayer player) {
        Vec3 pos = player.m_20182_();
        return String.format("%.1f, %.1f, %.1f in %s", pos.f_82479_, pos.f_82480_, pos.f_82481_, player.m_9236_().m_46472_().m_135782_());
    }
}
