// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** HoverEvent. */
public record class_2568(class_5247 action, Object value) implements java.io.Serializable {
    public enum class_5247 { field_24342 }
}
