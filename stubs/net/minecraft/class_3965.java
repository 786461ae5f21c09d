// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** BlockHitResult. */
public record class_3965(class_2338 method_17777) {}
