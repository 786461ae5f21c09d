// Stand-in for the host (Minecraft 1.21.4 client, intermediary names): records what is drawn; no rendering.
package net.minecraft;

/** ButtonWidget: a message and what a press does. */
public class class_4185 {
    private final class_2561 message;
    private final class_4241 onPress;
    final int x, y, width, height;

    private class_4185(class_2561 message, class_4241 onPress, int x, int y, int width, int height) {
        this.message = message; this.onPress = onPress; this.x = x; this.y = y; this.width = width; this.height = height;
    }

    public interface class_4241 { void onPress(class_4185 button); }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) { return new class_7840(message, onPress); }
    public class_2561 method_25369() { return message; }
    public void method_25306() { onPress.onPress(this); }

    /** Builder. */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;

        class_7840(class_2561 message, class_4241 onPress) { this.message = message; this.onPress = onPress; }
        public class_7840 method_46434(int x, int y, int width, int height) { this.x = x; this.y = y; this.width = width; this.height = height; return this; }
        public class_4185 method_46431() { return new class_4185(message, onPress, x, y, width, height); }
    }
}
