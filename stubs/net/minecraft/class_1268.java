// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** Hand. */
public enum class_1268 { field_5808, field_5810 }
