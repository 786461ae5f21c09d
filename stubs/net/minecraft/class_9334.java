// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** DataComponentTypes. */
public final class class_9334 {
    public static final class_9331<class_9302> field_49606 = new class_9331<>("minecraft:written_book_content");
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name");
}
