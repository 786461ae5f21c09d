// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import java.util.List;

/** WrittenBookContentComponent. */
public record class_9302(class_9262<String> comp_2419, String comp_2420, int comp_2421,
        List<class_9262<class_2561>> comp_2422, boolean comp_2423) implements java.io.Serializable {}
