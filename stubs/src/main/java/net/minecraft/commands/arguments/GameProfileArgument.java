// Stand-in for Minecraft's GameProfileArgument: "@a" or a player's name, resolved to profiles when the command runs.
package net.minecraft.commands.arguments;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class GameProfileArgument implements ArgumentType<String> {
    public static GameProfileArgument m_94584_() {
        return new GameProfileArgument();
    }

    @Override
    public String parse(StringReader reader) {
        return reader.readUnquotedString();
    }

    /** "@a" is every online player; a name is looked up among the known profiles, which hold every player who has joined. */
    public static Collection<GameProfile> m_94590_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        String selector = ctx.getArgument(name, String.class);
        MinecraftServer server = ctx.getSource().m_81377_();
        // Other selectors such as @p are looked up as names here. Minecraft resolves every
        // selector.
        if (selector.equals("@a")) {
            return server.m_6846_().m_11314_().stream().map(ServerPlayer::getGameProfile).toList();
        }
        GameProfile profile = server.m_129927_().get(selector)
                .orElseThrow(() -> new CommandSyntaxException("Unknown player: " + selector));
        return List.of(profile);
    }
}
