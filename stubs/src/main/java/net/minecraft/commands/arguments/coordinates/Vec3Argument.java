// Stand-in for Minecraft's Vec3Argument: a position given as three numbers.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Coordinates> {
    public static Vec3Argument m_120841_() {
        return new Vec3Argument();
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double x = reader.readDouble();
        reader.skipWhitespace();
        double y = reader.readDouble();
        reader.skipWhitespace();
        Vec3 position = new Vec3(x, y, reader.readDouble());
        // The source is ignored and only plain numbers parse; Minecraft also takes ~ and ^
        // relative coordinates.
        return source -> position;
    }

    public static Coordinates m_120849_(CommandContext<CommandSourceStack> ctx, String name) {
        return ctx.getArgument(name, Coordinates.class);
    }
}
