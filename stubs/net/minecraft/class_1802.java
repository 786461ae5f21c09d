// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** Items: the ones the mod names. */
public final class class_1802 {
    /**
     * Holds only the items declared below, so fromNbt of any other id gets a null item;
     * Minecraft's registry holds every item.
     */
    public static final Map<String, class_1792> BY_ID = new LinkedHashMap<>();
    public static final class_1792 field_8360 = item("written_book", 16, "Written Book");
    public static final class_1792 field_8674 = item("writable_book", 1, "Book and Quill");
    public static final class_1792 field_8529 = item("book", 64, "Book");
    public static final class_1792 field_8429 = item("cod", 64, "Raw Cod");
    public static final class_1792 field_8209 = item("salmon", 64, "Raw Salmon");
    public static final class_1792 field_8846 = item("tropical_fish", 64, "Tropical Fish");
    public static final class_1792 field_8323 = item("pufferfish", 64, "Pufferfish");
    public static final class_1792 field_8407 = item("paper", 64, "Paper");
    public static final class_1792 field_8378 = item("fishing_rod", 1, "Fishing Rod");
    public static final class_1792 field_8102 = item("bow", 1, "Bow");
    public static final class_1792 field_8107 = item("arrow", 64, "Arrow");
    public static final class_1792 field_22420 = item("target", 64, "Target");
    public static final class_1792 field_8077 = item("barrier", 64, "Barrier");

    private static class_1792 item(String id, int max, String name) {
        class_1792 item = new class_1792("minecraft:" + id, max, name);
        BY_ID.put(item.id(), item);
        return item;
    }
}
