// Stand-in for the host (Minecraft 1.21.4 client, intermediary names): records what is drawn; no rendering.
package net.minecraft;

/** MatrixStack: transforms are not applied here. */
public class class_4587 {
    public void method_22903() {}
    public void method_22909() {}
    public void method_46416(float x, float y, float z) {}
    public void method_22905(float x, float y, float z) {}
}
