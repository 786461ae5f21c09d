// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** FishingBobberEntity: use() reels in; 1 means a fish was caught. No fishing is simulated here. */
public class class_1536 extends class_1297 {
    private final class_1657 owner;

    public class_1536(class_1657 owner) { super(owner.method_37908()); this.owner = owner; }
    public class_1657 method_6947() { return owner; }
    public int method_6957(class_1799 usedItem) { return 0; }
}
