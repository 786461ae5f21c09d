// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

/** ServerWorld: a world on the server, with its saved data. */
public class class_3218 extends class_1937 {
    public final MinecraftServer server;
    public boolean field_13957;
    private final class_26 stateManager;

    public class_3218(MinecraftServer server, class_5321<class_1937> key, Path dataDir) {
        super(key);
        this.server = server;
        this.stateManager = new class_26(dataDir);
    }

    public class_26 method_17983() { return stateManager; }
    /**
     * A new manager per call; the game returns one per world.
     */
    public class_3215 method_14178() { return new class_3215(); }
    public void method_14176(Object progressListener, boolean flush, boolean force) { if (!field_13957) stateManager.save(); }
    public class_1297 method_14190(UUID id) {
        for (class_1297 e : entities) if (e.method_5667().equals(id)) return e;
        return null;
    }
    public void tickTime() { time++; }
}
