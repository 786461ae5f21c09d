// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import java.util.AbstractList;
import java.util.Arrays;

/** DefaultedList: a fixed-size list whose clear() refills it with the default. */
public class class_2371<E> extends AbstractList<E> {
    private final Object[] items;
    private final E fill;

    public class_2371(int size, E fill) { this.items = new Object[size]; this.fill = fill; Arrays.fill(items, fill); }
    @SuppressWarnings("unchecked") public E get(int i) { return (E) items[i]; }
    /**
     * Null is stored here; the game's list rejects null.
     */
    public E set(int i, E e) { E old = get(i); items[i] = e; return old; }
    public int size() { return items.length; }
    @Override public void clear() { Arrays.fill(items, fill); }
}
