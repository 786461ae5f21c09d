// Stand-in for the host (Brigadier): a small command tree that really parses and dispatches.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Arrays;
import java.util.Map;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) { this.name = name; this.type = type; }
    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }
    protected RequiredArgumentBuilder<S, T> getThis() { return this; }
    public int match(String[] words, int at, Map<String, Object> args) throws CommandSyntaxException {
        if (at >= words.length) return -1;
        int end = type.greedy() ? words.length : at + 1;
        // Greedy text is rejoined with single spaces, so runs of spaces collapse, unlike
        // Brigadier, which keeps the rest of the input as typed.
        args.put(name, type.parse(String.join(" ", Arrays.copyOfRange(words, at, end))));
        return end - at;
    }
}
