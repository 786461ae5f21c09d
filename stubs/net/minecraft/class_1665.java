// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** PersistentProjectileEntity (an arrow). */
public class class_1665 extends class_1297 {
    public class_1665(class_1937 world) { super(world); width = 0.5; height = 0.5; }
}
