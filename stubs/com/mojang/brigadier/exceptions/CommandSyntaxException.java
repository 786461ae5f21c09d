// Stand-in for the host (Brigadier): a small command tree that really parses and dispatches.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    /**
     * Drops type, unlike Brigadier's getType.
     */
    public CommandSyntaxException(CommandExceptionType type, Message message) { super(message.getString()); }
}
