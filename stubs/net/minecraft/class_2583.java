// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import java.util.EnumSet;
import java.util.Set;

/** Style: formattings plus click and hover events. */
public final class class_2583 implements java.io.Serializable {
    public static final class_2583 EMPTY = new class_2583(EnumSet.noneOf(class_124.class), null, null);
    public final Set<class_124> formats;
    private final class_2558 click;
    private final class_2568 hover;

    private class_2583(Set<class_124> formats, class_2558 click, class_2568 hover) {
        this.formats = formats; this.click = click; this.hover = hover;
    }
    class_2583 with(class_124... f) {
        EnumSet<class_124> s = EnumSet.noneOf(class_124.class);
        s.addAll(formats);
        // Formattings only accumulate here; in the game a new colour replaces the old one and
        // reset clears the style.
        s.addAll(java.util.List.of(f));
        return new class_2583(s, click, hover);
    }
    public class_2583 method_10958(class_2558 e) { return new class_2583(formats, e, hover); }
    public class_2583 method_10949(class_2568 e) { return new class_2583(formats, click, e); }
    public class_2558 method_10970() { return click; }
    public class_2568 method_10969() { return hover; }
}
