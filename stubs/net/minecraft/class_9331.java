// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** ComponentType: an item data component, known by id. */
public final class class_9331<T> {
    static final Map<String, class_9331<?>> BY_ID = new HashMap<>();
    /**
     * Only the id is kept; the game's component types also carry codecs.
     */
    public final String id;
    class_9331(String id) { this.id = id; BY_ID.put(id, this); }
}
