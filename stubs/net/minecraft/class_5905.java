// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** TitleFadeS2CPacket. */
public record class_5905(int fadeIn, int stay, int fadeOut) implements class_2596 {}
