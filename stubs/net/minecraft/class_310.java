// Stand-in for the host (Minecraft 1.21.4 client, intermediary names): records what is drawn; no rendering.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

/** MinecraftClient: one client, playing as one server player; its chat commands go to the server as that player. */
public class class_310 {
    private static final class_310 INSTANCE = new class_310();
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    private final class_1041 window = new class_1041();
    public class_437 field_1755;
    public class_746 field_1724;

    public static class_310 method_1551() { return INSTANCE; }
    public class_1041 method_22683() { return window; }
    public void execute(Runnable task) { task.run(); }
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }
    public boolean playsAs(class_3222 player) { return field_1724 != null && field_1724.field_3944.player == player; }

    /** Draws one frame, the HUD and then the open screen, and returns what was drawn. */
    public class_332 renderFrame() {
        class_332 context = new class_332();
        HudRenderCallback.EVENT.invoker().onHudRender(context, new class_9779());
        if (field_1755 != null) field_1755.method_25394(context, 0, 0, 0f);
        return context;
    }
}
