/*
 * Holds three independent client overlays in static fields: a timed message at the top left, a
 * trial timer box on the left edge, and a full-screen fade with centred text. showHud,
 * showTrialHud and startFade only store text and wall-clock deadlines, converting game ticks at 50
 * ms each. renderTopLayer draws each overlay that is still live and resets any whose deadline has
 * passed. A fade darkens the screen for fadeMillisTotal, holds for holdMillisTotal, then clears
 * for another fadeMillisTotal. startFade also cancels the top-left message, and clear resets all
 * three overlays.
 */
package com.example.clocktowerlevels.client;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class DreamOverlayRenderer {
    private static String hudMessage = "";
    /**
     * A value of 0 means no message is pending; renderTopLayer compares it with the current time.
     */
    private static long hudUntilMillis = 0L;

    private static String fadeText = "";
    private static long fadeStartMillis = 0L;
    private static long fadeMillisTotal = 0L;
    private static long holdMillisTotal = 0L;
    /**
     * True from startFade until drawFade sees that the whole fade-in, hold and fade-out time has
     * passed.
     */
    private static boolean fading = false;

    private static String trialHudMessage = "";
    private static long trialHudUntilMillis = 0L;

    private DreamOverlayRenderer() {
    }

    /**
     * A blank message or a non-positive tick count leaves the deadline at 0, so nothing is drawn;
     * for example, 60 ticks shows the message for 3000 ms.
     */
    public static void showHud(String message, int ticks) {
        hudMessage = message == null ? "" : message;
        if (hudMessage.isBlank() || ticks <= 0) {
            hudUntilMillis = 0L;
        } else {
            hudUntilMillis = System.currentTimeMillis() + ticksToMillis(ticks);
        }
    }

    public static void startFade(String text, int fadeTicks, int holdTicks) {
        hudMessage = "";
        hudUntilMillis = 0L;

        String nextText = text == null ? "" : text;
        // The fade length is at least one tick and at least 50 ms, so drawFade never divides by
        // zero; a negative hold becomes 0.
        long nextFadeMillis = Math.max(50L, ticksToMillis(Math.max(1, fadeTicks)));
        long nextHoldMillis = Math.max(0L, ticksToMillis(Math.max(0, holdTicks)));

        // Same text while already fading: extend the hold instead of restarting the fade.
        if (fading && !nextText.isBlank() && nextText.equals(fadeText)) {
            // Example: fade 1000, hold 2000, age 1500 gives remaining 2500, and a new hold of 1000
            // raises the hold to 3500. The fade length from this call is not applied.
            long now = System.currentTimeMillis();
            long age = now - fadeStartMillis;
            long remaining = Math.max(0L, fadeMillisTotal * 2L + holdMillisTotal - age);
            holdMillisTotal = Math.max(holdMillisTotal, remaining + nextHoldMillis);
            return;
        }

        fadeText = nextText;
        fadeMillisTotal = nextFadeMillis;
        holdMillisTotal = nextHoldMillis;
        fadeStartMillis = System.currentTimeMillis();
        fading = true;
    }

    /**
     * Unlike showHud, a rejected message is also blanked here.
     */
    public static void showTrialHud(String message, int ticks) {
        trialHudMessage = message == null ? "" : message;
        if (trialHudMessage.isBlank() || ticks <= 0) {
            trialHudUntilMillis = 0L;
            trialHudMessage = "";
        } else {
            trialHudUntilMillis = System.currentTimeMillis() + ticksToMillis(ticks);
        }
    }

    public static void clear() {
        hudMessage = "";
        hudUntilMillis = 0L;
        fadeText = "";
        fadeStartMillis = 0L;
        fadeMillisTotal = 0L;
        holdMillisTotal = 0L;
        fading = false;
        trialHudMessage = "";
        trialHudUntilMillis = 0L;
    }

    /**
     * The tick counter is not used; all timing comes from System.currentTimeMillis.
     */
    public static void render(class_332 context, class_9779 tickCounter) {
        renderTopLayer(context);
    }

    public static void renderTopLayer(class_332 context) {
        class_310 client = class_310.method_1551();
        // Nothing is drawn or expired while client.field_1690.field_1842 is set.
        if (client == null || client.field_1690.field_1842) return;

        long now = System.currentTimeMillis();
        if (hudUntilMillis > now && !hudMessage.isBlank()) {
            // Tired messages are drawn much larger than other HUD messages.
            float scale = isTiredMessage(hudMessage) ? 2.5F : 0.9F;
            int x = 10;
            int y = 10;
            // The box width is measured at the text's drawn scale, so the background fits the
            // scaled text.
            int tw = Math.round(client.field_1772.method_1727(hudMessage) * scale);
            int th = Math.round(10.0F * scale);
            context.method_25294(x - 4, y - 3, x + tw + 8, y + th + 5, 0x88000000);
            context.method_51448().method_22903();
            context.method_51448().method_46416(x, y, 0.0F);
            context.method_51448().method_22905(scale, scale, 1.0F);
            // The text is drawn at 0,0. Its position and size come from the x, y and scale values
            // passed in the two calls above.
            context.method_27535(client.field_1772, class_2561.method_43470(hudMessage), 0, 0, 0xFFFFFFFF);
            context.method_51448().method_22909();
        } else if (hudUntilMillis > 0L) {
            hudMessage = "";
            hudUntilMillis = 0L;
        }

        // Trial timer box on the left edge, just above the vertical centre.
        if (trialHudUntilMillis > now && !trialHudMessage.isBlank()) {
            int y = client.method_22683().method_4502() / 2 - 26;
            int textWidth = client.field_1772.method_1727(trialHudMessage);
            // The box reaches at least x=124 and grows with longer text; text 150 wide gives a
            // right edge of 168.
            int boxRight = Math.max(124, 18 + textWidth);
            context.method_25294(6, y - 5, boxRight, y + 18, 0x88000000);
            // A message containing "gladiator challenge", in any letter case, gets the other
            // colour.
            int color = trialHudMessage.toLowerCase(Locale.ROOT).contains("gladiator challenge")
                    ? 0xFFFFAA00
                    : 0xFFE6D7FF;
            context.method_27535(client.field_1772, class_2561.method_43470(trialHudMessage), 12, y, color);
        } else if (trialHudUntilMillis > 0L) {
            trialHudMessage = "";
            trialHudUntilMillis = 0L;
        }

        // The fade is drawn last, so it covers the message and the trial box.
        if (fading) {
            drawFade(context, client, now);
        }
    }

    /**
     * The phrases are checked case-insensitively as substrings.
     */
    private static boolean isTiredMessage(String message) {
        if (message == null) return false;
        String lower = message.toLowerCase(Locale.ROOT);
        return lower.contains("feel tired") || lower.contains("begin to feel tired") || lower.contains("start to feel tired");
    }

    private static void drawFade(class_332 context, class_310 client, long now) {
        // Example: fade 1000, hold 2000. Age 500 gives alpha 0.5, age 2000 gives 1.0, age 2500
        // gives 0.5, and an age over 4000 ends the fade.
        long age = now - fadeStartMillis;
        long total = fadeMillisTotal * 2L + holdMillisTotal;
        if (age > total) {
            fading = false;
            return;
        }

        float alpha;
        if (age <= fadeMillisTotal) {
            alpha = (float) age / fadeMillisTotal;
        } else if (age <= fadeMillisTotal + holdMillisTotal) {
            alpha = 1.0F;
        } else {
            alpha = 1.0F - ((float) (age - fadeMillisTotal - holdMillisTotal) / fadeMillisTotal);
        }
        alpha = Math.max(0.0F, Math.min(1.0F, alpha));
        int alphaByte = Math.round(alpha * 255.0F);
        int w = client.method_22683().method_4486();
        int h = client.method_22683().method_4502();

        // Only the top byte, taken from alphaByte, is set; all other colour bits are zero.
        context.method_25294(0, 0, w, h, (alphaByte << 24));

        // Text fades in once the overlay is more than a quarter opaque.
        if (alpha > 0.25F && !fadeText.isBlank()) {
            // Text alpha climbs from 0 at overlay alpha 0.25 to full at 1.0; an overlay alpha of
            // 0.625 gives 128.
            int colorAlpha = Math.round(Math.min(1.0F, (alpha - 0.25F) / 0.75F) * 255.0F);
            int color = (colorAlpha << 24) | 0x00FFFFFF;
            context.method_27534(client.field_1772, class_2561.method_43470(fadeText), w / 2, h / 2 - 28, color);
        }
    }

    private static long ticksToMillis(int ticks) {
        // The multiplication is done in long, and negative ticks give 0; 20 ticks give 1000 ms.
        return Math.max(0L, ticks) * 50L;
    }
}
