// Stand-in for the host (Fabric loader and API): plain in-process behaviour.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static final Event<ServerStarted> SERVER_STARTED = new Event<>(ls -> server -> ls.forEach(l -> l.onServerStarted(server)));

    public interface ServerStarted { void onServerStarted(MinecraftServer server); }
}
