// Stand-in for Brigadier's CommandDispatcher: holds the command tree and runs typed input through it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Unlike Brigadier, this returns nothing and adds a second root instead of merging with one of
     * the same name.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /**
     * Walks the tree word by word and runs the command of the node where the input ends.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input.trim());
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node;
        do {
            reader.skipWhitespace();
            node = match(children, reader, source, arguments);
            children = node.getArguments();
        } while (reader.canRead());
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Tries fixed words before arguments, skips nodes the source may not use, and goes on to the
     * next sibling when one can't parse what stands here.
     */
    private ArgumentBuilder<S, ?> match(List<ArgumentBuilder<S, ?>> children, StringReader reader, S source,
            Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command at '" + reader.getRemaining() + "'");
        List<ArgumentBuilder<S, ?>> ordered = new ArrayList<>(children);
        ordered.sort(Comparator.comparing(child -> !(child instanceof LiteralArgumentBuilder)));
        for (ArgumentBuilder<S, ?> child : ordered) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            try {
                child.parse(reader, arguments);
                return child;
            } catch (CommandSyntaxException e) {
                reader.setCursor(start);
                if (!(child instanceof LiteralArgumentBuilder)) {
                    error = e;
                }
            }
        }
        throw error;
    }
}
