// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** SubtitleS2CPacket. */
public record class_5903(class_2561 text) implements class_2596 {}
