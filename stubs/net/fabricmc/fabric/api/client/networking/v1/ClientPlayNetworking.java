// Stand-in for the host (Fabric loader and API): plain in-process behaviour.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_310;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public interface Context { class_310 client(); }
    public interface PlayPayloadHandler<T extends class_8710> { void receive(T payload, Context context); }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void deliver(T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        // The handler runs at once on the caller's thread, unlike Fabric, which hands play
        // payloads to the client thread.
        if (handler != null) handler.receive(payload, class_310::method_1551);
    }
}
