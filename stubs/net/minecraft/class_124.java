// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** Formatting. */
public enum class_124 {
    field_1074, field_1062, field_1063, field_1065, field_1080, field_1060, field_1075, field_1061, field_1076, field_1054,
    field_1068, field_1067, field_1073, field_1056
}
