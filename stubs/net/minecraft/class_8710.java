// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** CustomPayload: a payload with an id. */
public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    /** Id. */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {}

    static <B extends class_2540, T extends class_8710> class_9139<B, T> method_56484(
            class_9139.class_9141<B, T> encoder, class_9139.class_9140<B, T> decoder) {
        return class_9139.of(encoder, decoder);
    }
}
