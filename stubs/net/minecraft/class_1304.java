// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** EquipmentSlot. */
public enum class_1304 { field_6169, field_6174 }
