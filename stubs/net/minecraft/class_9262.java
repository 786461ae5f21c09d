// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** RawFilteredPair (only the raw value is kept here). */
public record class_9262<T>(T comp_2369) implements java.io.Serializable {
    public static <T> class_9262<T> method_57137(T raw) { return new class_9262<>(raw); }
}
