// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** NbtString. */
public record class_2519(String method_10714) implements class_2520 {
    public static class_2519 method_23256(String s) { return new class_2519(s); }
    public class_2519 method_10707() { return this; }
}
