// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/** MutableText: a literal with a style and appended siblings. */
public class class_5250 implements class_2561 {
    private final String literal;
    private class_2583 style = class_2583.EMPTY;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String literal) { this.literal = literal; }

    public String getString() {
        StringBuilder sb = new StringBuilder(literal);
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }
    public class_2583 method_10866() { return style; }
    public List<class_2561> method_10855() { return siblings; }
    public class_5250 method_10852(class_2561 sibling) { siblings.add(sibling); return this; }
    public class_5250 method_27692(class_124 f) { return method_27695(f); }
    public class_5250 method_27695(class_124... f) { style = style.with(f); return this; }
    public class_5250 method_27694(UnaryOperator<class_2583> op) { style = op.apply(style); return this; }
    /**
     * This gives the plain text here; in the game it gives a debug form listing content, style and
     * siblings.
     */
    @Override public String toString() { return getString(); }
}
