// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** Blocks. */
public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248("minecraft:air");
    public static final class_2248 field_10057 = new class_2248("minecraft:stone_button");
    public static final class_2248 field_10340 = new class_2248("minecraft:stone");
}
