// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** ScreenHandler: only the cursor stack is kept; syncing has nothing to do here. */
public class class_1703 {
    public class_1799 cursor = class_1799.field_8037;
    public void method_7623() {}
    public void method_34254(class_1799 stack) { cursor = stack; }
}
