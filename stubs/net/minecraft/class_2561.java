// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import com.mojang.brigadier.Message;
import java.util.List;

/** Text. */
public interface class_2561 extends Message, java.io.Serializable {
    String getString();
    class_2583 method_10866();
    List<class_2561> method_10855();

    static class_5250 method_43470(String literal) { return new class_5250(literal); }
    static class_5250 method_43473() { return new class_5250(""); }
}
