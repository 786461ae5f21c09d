// Stand-in for the host (Brigadier): a small command tree that really parses and dispatches.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    public boolean hasRoot(String literal) {
        for (LiteralArgumentBuilder<S> r : roots) if (r.getLiteral().equals(literal)) return true;
        return false;
    }

    /** Runs the first command whose path matches every word of the input and whose requirements the source meets. */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Input is split into words before matching, so a quoted string never forms one argument,
        // unlike Brigadier, which parses character by character.
        String[] words = input.trim().split(" +");
        Map<String, Object> args = new HashMap<>();
        for (LiteralArgumentBuilder<S> root : roots) {
            Command<S> command = find(root, source, words, 0, args);
            if (command != null) return command.run(new CommandContext<>(source, args));
        }
        throw new SimpleCommandExceptionType(() -> "Unknown or incomplete command: " + input).create();
    }

    private Command<S> find(ArgumentBuilder<S, ?> node, S source, String[] words, int at, Map<String, Object> args)
            throws CommandSyntaxException {
        if (!node.getRequirement().test(source)) return null;
        int used = node.match(words, at, args);
        if (used < 0) return null;
        if (at + used == words.length) return node.getCommand();
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            Command<S> found = find(child, source, words, at + used, args);
            if (found != null) return found;
        }
        return null;
    }
}
