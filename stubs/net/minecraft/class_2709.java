// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** PositionFlag. */
public enum class_2709 { X, Y, Z }
