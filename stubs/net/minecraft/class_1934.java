// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** GameMode. */
public enum class_1934 { field_9215, field_9220, field_9216, field_9219 }
