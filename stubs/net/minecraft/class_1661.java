// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** PlayerInventory: 36 main slots, 4 armor, 1 offhand. */
public class class_1661 {
    public final class_2371<class_1799> field_7547 = new class_2371<>(36, class_1799.field_8037);
    public final class_2371<class_1799> field_7548 = new class_2371<>(4, class_1799.field_8037);
    public final class_2371<class_1799> field_7544 = new class_2371<>(1, class_1799.field_8037);
    public int field_7545;

    public int method_5439() { return 41; }
    public class_1799 method_5438(int i) {
        class_1799 s = i < 36 ? field_7547.get(i) : i < 40 ? field_7548.get(i - 36) : field_7544.get(0);
        return s.method_7960() ? class_1799.field_8037 : s;
    }
    public void method_5447(int i, class_1799 s) {
        if (i < 36) field_7547.set(i, s); else if (i < 40) field_7548.set(i - 36, s); else field_7544.set(0, s);
    }
    /** Adds to matching stacks first, then to empty main slots; false when it does not all fit. */
    public boolean method_7394(class_1799 stack) {
        // The offhand is never tried, unlike Minecraft, which first tops up the selected slot and
        // then the offhand.
        for (int i = 0; i < 36 && !stack.method_7960(); i++) {
            class_1799 s = method_5438(i);
            if (s.method_7960() || !s.canStackWith(stack)) continue;
            int move = Math.min(stack.method_7947(), stack.method_7909().maxCount() - s.method_7947());
            s.method_7939(s.method_7947() + move);
            stack.method_7934(move);
        }
        // An empty slot takes all that is left, even past the item's max count; Minecraft caps
        // each slot at that max.
        for (int i = 0; i < 36 && !stack.method_7960(); i++) {
            if (!method_5438(i).method_7960()) continue;
            method_5447(i, stack.method_7972());
            stack.method_7939(0);
        }
        return stack.method_7960();
    }
    public class_2499 method_7384(class_2499 list) {
        for (int i = 0; i < method_5439(); i++) {
            if (method_5438(i).method_7960()) continue;
            class_2487 nbt = method_5438(i).toNbt();
            nbt.method_10569("Slot", i);
            list.add(nbt);
        }
        return list;
    }
    public void method_7397(class_2499 list) {
        for (int i = 0; i < list.size(); i++) {
            class_2487 nbt = list.method_10602(i);
            method_5447(nbt.method_10550("Slot"), class_1799.fromNbt(nbt));
        }
    }
}
