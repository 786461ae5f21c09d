// Stand-in for the host (Minecraft 1.21.4 client, intermediary names): records what is drawn; no rendering.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** DrawContext: keeps the texts and fills drawn, in order. */
public class class_332 {
    public record Text(String text, int x, int y, int color) {}
    public final List<Text> texts = new ArrayList<>();
    public int fills;
    private final class_4587 matrices = new class_4587();

    public class_4587 method_51448() { return matrices; }
    public void method_25294(int x1, int y1, int x2, int y2, int color) { fills++; }
    public int method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        texts.add(new Text(text.getString(), x, y, color));
        return x + renderer.method_1727(text.getString());
    }
    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_27535(renderer, text, centerX - renderer.method_1727(text.getString()) / 2, y, color);
    }
    public List<String> strings() { return texts.stream().map(Text::text).toList(); }
}
