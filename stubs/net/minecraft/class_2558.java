// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

/** ClickEvent. */
public record class_2558(class_2559 action, String value) implements java.io.Serializable {
    public enum class_2559 { field_11750 }
    public String method_10844() { return value; }
}
