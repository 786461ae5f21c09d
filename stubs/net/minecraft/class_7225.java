// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** RegistryWrapper. */
public interface class_7225 {
    /** WrapperLookup. */
    interface class_7874 {}
}
