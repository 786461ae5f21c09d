// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** PlayerManager: the online players. */
public class class_3324 {
    public final List<class_3222> players = new ArrayList<>();
    public List<class_3222> method_14571() { return players; }
    public class_3222 method_14602(UUID id) {
        for (class_3222 p : players) if (p.method_5667().equals(id)) return p;
        return null;
    }
    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_7334().getName().equals(name)) return p;
        return null;
    }
}
