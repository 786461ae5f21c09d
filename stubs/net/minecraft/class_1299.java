// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import java.util.function.Function;

/** EntityType: creates entities of one kind. */
public final class class_1299<T extends class_1297> {
    public static final class_1299<class_1646> field_6077 = new class_1299<>(class_1646::new);
    public static final class_1299<class_1531> field_6131 = new class_1299<>(class_1531::new);
    private final Function<class_1937, T> factory;

    private class_1299(Function<class_1937, T> factory) { this.factory = factory; }
    /**
     * The reason is ignored here; the game can return null.
     */
    public T method_5883(class_1937 world, class_3730 reason) { return factory.apply(world); }
}
