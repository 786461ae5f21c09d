// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** ActionResult. */
public enum class_1269 { field_5811, field_5812, field_5814 }
