// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** NbtCompound: values are nested elements or plain Java values (numbers, strings, booleans). */
public class class_2487 implements class_2520 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public class_2487 method_10707() {
        class_2487 copy = new class_2487();
        values.forEach((k, v) -> copy.values.put(k, v instanceof class_2520 e ? e.method_10707() : v));
        return copy;
    }
    public Set<String> method_10541() { return values.keySet(); }
    public boolean method_10545(String key) { return values.containsKey(key); }
    public boolean method_10573(String key, int type) {
        Object v = values.get(key);
        return switch (type) {
            case 10 -> v instanceof class_2487;
            case 9 -> v instanceof class_2499;
            case 8 -> v instanceof String;
            // Any number passes a numeric type here, so an int passes for long or double alike;
            // the game needs the exact type id, except for its any-number id.
            default -> v instanceof Number;
        };
    }
    public void putObject(String key, Object value) { values.put(key, value); }
    public Object getObject(String key) { return values.get(key); }
    public class_2520 method_10566(String key, class_2520 e) { values.put(key, e); return e; }
    public void method_10582(String key, String v) { values.put(key, v); }
    public void method_10569(String key, int v) { values.put(key, v); }
    public void method_10544(String key, long v) { values.put(key, v); }
    public void method_10549(String key, double v) { values.put(key, v); }
    public void method_10548(String key, float v) { values.put(key, v); }
    public void method_10556(String key, boolean v) { values.put(key, v); }
    public void method_25927(String key, UUID v) { values.put(key, v.toString()); }
    public String method_10558(String key) { return values.get(key) instanceof String s ? s : ""; }
    public int method_10550(String key) { return num(key).intValue(); }
    public long method_10537(String key) { return num(key).longValue(); }
    public double method_10574(String key) { return num(key).doubleValue(); }
    public float method_10583(String key) { return num(key).floatValue(); }
    public boolean method_10577(String key) { return Boolean.TRUE.equals(values.get(key)); }
    public boolean method_25928(String key) { return values.get(key) instanceof String; }
    public UUID method_25926(String key) { return UUID.fromString(method_10558(key)); }
    public class_2487 method_10562(String key) { return values.get(key) instanceof class_2487 c ? c : new class_2487(); }
    /**
     * The type argument is ignored; the game gives an empty list when the stored list holds
     * another element type.
     */
    public class_2499 method_10554(String key, int type) { return values.get(key) instanceof class_2499 l ? l : new class_2499(); }
    private Number num(String key) { return values.get(key) instanceof Number n ? n : 0; }
}
