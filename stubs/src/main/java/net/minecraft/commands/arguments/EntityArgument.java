// Stand-in for Minecraft's EntityArgument: the name of one online player.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) {
        // Only a plain name is read; Minecraft also takes selectors such as @p, and UUIDs.
        return reader.readUnquotedString();
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        String playerName = ctx.getArgument(name, String.class);
        return ctx.getSource().m_81377_().m_6846_().m_11314_().stream()
                .filter(player -> player.getGameProfile().getName().equals(playerName))
                .findFirst()
                .orElseThrow(() -> new CommandSyntaxException("No online player named " + playerName));
    }
}
