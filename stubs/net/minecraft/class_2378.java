// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** Registry (only its key type is used). */
public interface class_2378<T> {}
