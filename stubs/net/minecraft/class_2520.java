// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** NbtElement. */
public interface class_2520 extends java.io.Serializable {
    /** STRING_TYPE. */
    byte field_33258 = 8;
    /** COMPOUND_TYPE. */
    byte field_33260 = 10;

    class_2520 method_10707();
}
