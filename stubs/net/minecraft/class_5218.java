// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** WorldSavePath. */
public record class_5218(String relativePath) {
    public static final class_5218 field_24188 = new class_5218(".");
}
