// Stand-in for the host (Fabric loader and API): plain in-process behaviour.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>(ls -> (c, t) -> ls.forEach(l -> l.onHudRender(c, t)));

    void onHudRender(class_332 drawContext, class_9779 tickCounter);
}
