// Stand-in for the host (Fabric loader and API): plain in-process behaviour.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** The codecs of the server-to-client payloads, by id. */
public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry PLAY_S2C = new PayloadTypeRegistry();
    private final Map<class_8710.class_9154<?>, class_9139<? super class_9129, ?>> codecs = new HashMap<>();

    /**
     * Only the play server-to-client registry exists here; Fabric also has client-to-server and
     * configuration registries.
     */
    public static PayloadTypeRegistry playS2C() { return PLAY_S2C; }
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        if (codecs.putIfAbsent(id, codec) != null) throw new IllegalArgumentException("Payload " + id + " registered twice");
    }
    @SuppressWarnings("unchecked")
    public <T> class_9139<class_9129, T> codec(class_8710.class_9154<?> id) {
        class_9139<class_9129, T> codec = (class_9139<class_9129, T>) codecs.get(id);
        if (codec == null) throw new IllegalStateException("Payload " + id + " is not registered");
        return codec;
    }
}
