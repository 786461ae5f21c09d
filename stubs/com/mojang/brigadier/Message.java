// Stand-in for the host (Brigadier): a small command tree that really parses and dispatches.
package com.mojang.brigadier;

/** A message a command exception carries. */
public interface Message {
    String getString();
}
