// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** World: a position -> block map, the entities in it and its game time. */
public class class_1937 {
    /**
     * Fixed to false, so every world here acts as the server side; Minecraft sets it to true on
     * client worlds.
     */
    public final boolean field_9236 = false;
    private final class_5321<class_1937> key;
    final List<class_1297> entities = new ArrayList<>();
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    long time;

    protected class_1937(class_5321<class_1937> key) { this.key = key; }

    public class_5321<class_1937> method_27983() { return key; }
    public long method_8510() { return time; }
    public class_2680 method_8320(class_2338 pos) { return blocks.getOrDefault(pos, new class_2680(class_2246.field_10124)); }
    public void setBlock(class_2338 pos, class_2248 block) { blocks.put(pos, new class_2680(block)); }
    public boolean method_8649(class_1297 entity) {
        entity.world = (class_3218) this;
        return entities.add(entity);
    }
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities) {
            if (type.isInstance(e) && e.method_5829().method_994(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }
}
