// Stand-in for the host (Brigadier): a small command tree that really parses and dispatches.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Gets plain text, not Brigadier's StringReader.
     */
    T parse(String text) throws CommandSyntaxException;
    /** Whether the argument takes the rest of the line. */
    default boolean greedy() { return false; }
}
