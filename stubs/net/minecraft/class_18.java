// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

/** PersistentState: saved data written to an NBT compound when the server saves. */
public abstract class class_18 {
    private boolean dirty;

    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries);
    /**
     * Never cleared here; the game clears it after saving.
     */
    public void method_80() { dirty = true; }
    public boolean method_79() { return dirty; }

    /** Type: how to create an empty state and how to read one from NBT. */
    public record class_8645<T extends class_18>(Supplier<T> constructor,
            BiFunction<class_2487, class_7225.class_7874, T> deserializer, Object dataFixType) {}
}
