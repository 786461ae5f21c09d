// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.server.MinecraftServer;

/** ServerPlayerEntity: keeps everything it receives (chat, action bar, packets, payloads) in order. */
public class class_3222 extends class_1657 {
    public final class_3225 field_13974 = new class_3225();
    public final class_3244 field_13987 = new class_3244(this);
    public int permissionLevel;
    /** Everything received, in order: chat lines as "chat: ...", action-bar lines as "actionbar: ...", then packets and payloads. */
    public final List<Object> received = new ArrayList<>();
    private final java.util.Map<Class<?>, Object> lastOfKind = new java.util.HashMap<>();

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) { super(world, profile); }

    public class_3218 method_51469() { return world; }
    @Override public boolean method_64475(int level) { return permissionLevel >= level; }
    @Override public boolean method_7337() { return field_13974.gameMode == class_1934.field_9220; }
    public boolean method_7336(class_1934 mode) {
        boolean changed = field_13974.gameMode != mode;
        field_13974.gameMode = mode;
        return changed;
    }
    /**
     * Flags are ignored, so coordinates are always absolute; the game adds flagged ones to the
     * current position.
     */
    public boolean method_48105(class_3218 world, double x, double y, double z, Set<class_2709> flags, float yaw, float pitch, boolean resetCamera) {
        this.world = world;
        method_5808(x, y, z, yaw, pitch);
        return true;
    }
    @Override public void method_7353(class_2561 message, boolean overlay) { receive((overlay ? "actionbar: " : "chat: ") + message.getString()); }

    /** Keeps the item; prints it unless it is a packet or payload equal to the last one of its kind. */
    public void receive(Object item) {
        received.add(item);
        if (item instanceof String || !item.equals(lastOfKind.put(item.getClass(), item))) world.server.hostLog(method_7334().getName(), item);
    }
    /** The chat and action-bar lines received, as text. */
    public List<String> lines() {
        List<String> out = new ArrayList<>();
        for (Object o : received) if (o instanceof String s) out.add(s);
        return out;
    }
    @SuppressWarnings("unchecked")
    public <T> List<T> receivedOf(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Object o : received) if (type.isInstance(o)) out.add((T) o);
        return out;
    }
}
