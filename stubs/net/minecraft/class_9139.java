// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** PacketCodec: writes a value to a buffer and reads it back. */
public interface class_9139<B, V> {
    V decode(B buf);
    void encode(B buf, V value);

    /** ValueFirstEncoder. */
    interface class_9141<O, T> { void encode(T value, O buf); }
    /** PacketDecoder. */
    interface class_9140<I, T> { T decode(I buf); }

    static <B, V> class_9139<B, V> of(class_9141<B, V> encoder, class_9140<B, V> decoder) {
        return new class_9139<>() {
            public V decode(B buf) { return decoder.decode(buf); }
            public void encode(B buf, V value) { encoder.encode(value, buf); }
        };
    }
}
