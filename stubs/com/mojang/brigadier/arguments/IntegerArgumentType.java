// Stand-in for the host (Brigadier): a small command tree that really parses and dispatches.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min, max;

    private IntegerArgumentType(int min, int max) { this.min = min; this.max = max; }
    public static IntegerArgumentType integer() { return new IntegerArgumentType(Integer.MIN_VALUE, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }
    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }
    public Integer parse(String text) throws CommandSyntaxException {
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new SimpleCommandExceptionType(() -> "Invalid integer '" + text + "'").create();
        }
        // Out-of-range values get one combined "between" message here rather than Brigadier's
        // separate too-low and too-high messages.
        if (value < min || value > max) throw new SimpleCommandExceptionType(() -> "Integer must be between " + min + " and " + max + ", found " + value).create();
        return value;
    }
}
