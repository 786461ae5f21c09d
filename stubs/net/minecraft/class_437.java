// Stand-in for the host (Minecraft 1.21.4 client, intermediary names): records what is drawn; no rendering.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Screen: a title and its widgets. */
public abstract class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789, field_22790;
    public final List<Object> children = new ArrayList<>();

    protected class_437(class_2561 title) { this.field_22785 = title; }

    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client; field_22793 = client.field_1772; field_22789 = width; field_22790 = height;
        children.clear();
        method_25426();
    }
    protected void method_25426() {}
    protected <T> T method_37063(T child) { children.add(child); return child; }
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Only buttons are drawn, and only as their message at the button's corner; the game draws
        // every added drawable, with background and centred label.
        for (Object child : children) if (child instanceof class_4185 b) context.method_27535(field_22793, b.method_25369(), b.x, b.y, 0xFFFFFFFF);
    }
    public void method_25419() { field_22787.method_1507(null); }
    public class_2561 method_25440() { return field_22785; }
}
