/*
 * Registers client handlers for six server-to-client payloads and two HUD render callbacks. Each
 * receiver queues its work through context.client().execute. When it runs, it either passes a
 * newly built screen to class_310.method_1551().method_1507 or forwards the payload fields to
 * DayNightSignOverlay.set or one of DreamOverlayRenderer's static setters. The render callbacks
 * registered at the end draw whatever those setters last stored, on every HUD render.
 */
package com.example.clocktowerlevels.client;

import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;

public final class ClocktowerLevelsClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(ClocktowerLevelsNetworking.S2C_ROLE_REVEAL,
                (payload, context) -> context.client().execute(() -> class_310.method_1551().method_1507(
                        new RoleRevealScreen(payload.category(), payload.roleName(), payload.description()))));
        ClientPlayNetworking.registerGlobalReceiver(ClocktowerLevelsNetworking.S2C_PHASE_SIGN,
                (payload, context) -> context.client().execute(() -> DayNightSignOverlay.set(payload.phase(), payload.number())));
        ClientPlayNetworking.registerGlobalReceiver(ClocktowerLevelsNetworking.S2C_DREAM_HUD,
                (payload, context) -> context.client().execute(() -> DreamOverlayRenderer.showHud(payload.message(), payload.ticks())));
        ClientPlayNetworking.registerGlobalReceiver(ClocktowerLevelsNetworking.S2C_DREAM_FADE,
                (payload, context) -> context.client().execute(() -> {
                    // When the clear flag is set, the payload's text, fade and hold values are
                    // ignored and every DreamOverlayRenderer overlay is reset.
                    if (payload.clear()) DreamOverlayRenderer.clear();
                    else DreamOverlayRenderer.startFade(payload.text(), payload.fadeTicks(), payload.holdTicks());
                }));
        ClientPlayNetworking.registerGlobalReceiver(ClocktowerLevelsNetworking.S2C_DREAM_TRIAL_HUD,
                (payload, context) -> context.client().execute(() -> DreamOverlayRenderer.showTrialHud(payload.message(), payload.ticks())));
        ClientPlayNetworking.registerGlobalReceiver(ClocktowerLevelsNetworking.S2C_DREAM_TRADER_SHOP,
                (payload, context) -> context.client().execute(() -> class_310.method_1551().method_1507(
                        new DreamTraderScreen(payload.coins(), payload.rodTier(), payload.options()))));
        // Both renderers go on the same event in this order, so the dream overlays are drawn after
        // the day/night sign.
        HudRenderCallback.EVENT.register(DayNightSignOverlay::render);
        HudRenderCallback.EVENT.register(DreamOverlayRenderer::render);
    }
}
