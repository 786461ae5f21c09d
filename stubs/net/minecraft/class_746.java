// Stand-in for the host (Minecraft 1.21.4 client, intermediary names): records what is drawn; no rendering.
package net.minecraft;

/** ClientPlayerEntity. */
public class class_746 {
    public final class_634 field_3944;
    /**
     * Wraps the server player itself; the game's client player is a separate entity.
     */
    public class_746(class_3222 player) { field_3944 = new class_634(player); }
}
