// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** EntityHitResult. */
public record class_3966(class_1297 method_17782) {}
