// Stand-in for the host (Minecraft 1.21.4 client, intermediary names): records what is drawn; no rendering.
package net.minecraft;

/** TextRenderer: every character 6 pixels wide. */
public class class_327 {
    public int method_1727(String text) { return text.length() * 6; }
}
