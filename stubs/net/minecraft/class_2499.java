// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import java.util.ArrayList;

/** NbtList. */
public class class_2499 extends ArrayList<class_2520> implements class_2520 {
    public class_2499 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 e : this) copy.add(e.method_10707());
        return copy;
    }
    public class_2487 method_10602(int i) { return get(i) instanceof class_2487 c ? c : new class_2487(); }
    public String method_10608(int i) { return get(i) instanceof class_2519 s ? s.method_10714() : ""; }
}
