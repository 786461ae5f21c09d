// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** SpawnReason. */
public enum class_3730 { field_16462 }
