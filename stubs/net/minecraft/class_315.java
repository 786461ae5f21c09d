// Stand-in for the host (Minecraft 1.21.4 client, intermediary names): records what is drawn; no rendering.
package net.minecraft;

/** GameOptions. */
public class class_315 {
    public boolean field_1842;
}
