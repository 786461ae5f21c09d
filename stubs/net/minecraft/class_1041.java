// Stand-in for the host (Minecraft 1.21.4 client, intermediary names): records what is drawn; no rendering.
package net.minecraft;

/** Window: a fixed scaled size. */
public class class_1041 {
    /**
     * Fixed values; the game's scaled size follows window size and GUI scale.
     */
    public int method_4486() { return 480; }
    public int method_4502() { return 270; }
}
