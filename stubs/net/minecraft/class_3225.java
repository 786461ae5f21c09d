// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** ServerPlayerInteractionManager: holds the game mode. */
public class class_3225 {
    class_1934 gameMode = class_1934.field_9215;
    public class_1934 method_14257() { return gameMode; }
}
