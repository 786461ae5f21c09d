// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** RegistryKeys. */
public final class class_7924 {
    public static final class_5321<class_2378<class_1937>> field_41223 =
            new class_5321<>(class_2960.method_60654("root"), class_2960.method_60654("dimension"));
}
