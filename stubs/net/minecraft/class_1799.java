// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** ItemStack: item, count and data components. */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);
    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item) { this(item, 1); }
    public class_1799(class_1792 item, int count) { this.item = item; this.count = count; }

    public boolean method_7960() { return item == null || count <= 0; }
    public class_1792 method_7909() { return item; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public void method_7939(int count) { if (this != field_8037) this.count = count; }
    public void method_7934(int amount) { method_7939(count - amount); }
    public boolean method_31574(class_1792 other) { return !method_7960() && item == other; }
    /**
     * Only components set on this stack are seen; Minecraft also falls back to the item's default
     * components.
     */
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<T> type) { return (T) components.get(type); }
    public <T> void method_57379(class_9331<T> type, T value) { components.put(type, value); }
    public class_2561 method_7964() {
        class_2561 name = method_57824(class_9334.field_49631);
        return name != null ? name : class_2561.method_43470(item == null ? "Air" : item.displayName());
    }
    /**
     * An empty stack yields a new empty object, unlike Minecraft, which returns the shared EMPTY
     * instance.
     */
    public class_1799 method_7972() {
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }
    public boolean canStackWith(class_1799 o) { return item == o.item && components.equals(o.components); }

    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", item.id());
        nbt.method_10569("count", count);
        HashMap<String, Object> comps = new HashMap<>();
        components.forEach((k, v) -> comps.put(k.id, v));
        nbt.putObject("components", comps);
        return nbt;
    }
    @SuppressWarnings("unchecked")
    public static class_1799 fromNbt(class_2487 nbt) {
        class_1799 stack = new class_1799(class_1802.BY_ID.get(nbt.method_10558("id")), nbt.method_10550("count"));
        ((Map<String, Object>) nbt.getObject("components")).forEach((k, v) -> stack.components.put(class_9331.BY_ID.get(k), v));
        return stack;
    }
    @Override public String toString() { return method_7960() ? "empty" : count + " " + method_7964().getString(); }
}
