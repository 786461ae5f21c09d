// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** ServerPlayNetworkHandler: packets sent to the player are kept on the player, in order. */
public class class_3244 {
    public final class_3222 field_14140;

    public class_3244(class_3222 player) { this.field_14140 = player; }
    public class_3222 method_32311() { return field_14140; }
    public void method_14364(Object packet) { field_14140.receive(packet); }
}
