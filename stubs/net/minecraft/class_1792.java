// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** Item: an id and how many stack together. */
public record class_1792(String id, int maxCount, String displayName) {
    @Override public String toString() { return id; }
}
