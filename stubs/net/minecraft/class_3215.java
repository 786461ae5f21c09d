// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** ServerChunkManager: no chunks are simulated here, so none are loaded. */
public class class_3215 {
    public int method_14151() { return 0; }
}
