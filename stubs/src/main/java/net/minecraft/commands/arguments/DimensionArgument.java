// Stand-in for Minecraft's DimensionArgument: a dimension id resolved to one of the server's levels.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public class DimensionArgument implements ArgumentType<ResourceLocation> {
    public static DimensionArgument m_88805_() {
        return new DimensionArgument();
    }

    @Override
    public ResourceLocation parse(StringReader reader) {
        // Any word is taken as an id here, whereas Minecraft rejects characters that a resource
        // location does not allow.
        return new ResourceLocation(reader.readUnquotedString());
    }

    public static ServerLevel m_88808_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ResourceLocation id = ctx.getArgument(name, ResourceLocation.class);
        ServerLevel level = ctx.getSource().m_81377_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
        if (level == null) {
            throw new CommandSyntaxException("Unknown dimension: " + id);
        }
        return level;
    }
}
