// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** VillagerEntity. */
public class class_1646 extends class_1309 {
    public class_1646(class_1937 world) { super(world); }
}
