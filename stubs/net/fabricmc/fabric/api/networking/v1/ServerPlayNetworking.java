// Stand-in for the host (Fabric loader and API): plain in-process behaviour.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Sends a payload: the player keeps it; for the player the client plays as, it is encoded, decoded and handed to the client. */
public final class ServerPlayNetworking {
    public static void send(class_3222 player, class_8710 payload) {
        class_9139<class_9129, class_8710> codec = PayloadTypeRegistry.playS2C().codec(payload.method_56479());
        player.receive(payload);
        if (!class_310.method_1551().playsAs(player)) return;
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        ClientPlayNetworking.deliver(codec.decode(buf));
    }
}
