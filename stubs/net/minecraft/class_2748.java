// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** ExperienceBarUpdateS2CPacket. */
public record class_2748(float barProgress, int experience, int experienceLevel) implements class_2596 {}
