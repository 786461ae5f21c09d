// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** BlockState (a block, no properties here). */
public record class_2680(class_2248 method_26204) {
    public boolean method_27852(class_2248 block) { return method_26204.equals(block); }
}
