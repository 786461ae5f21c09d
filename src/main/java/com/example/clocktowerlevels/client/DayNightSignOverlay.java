package com.example.clocktowerlevels.client;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/** The "Day N" / "Night N" sign at the top centre of the HUD, shown for a few seconds. */
public final class DayNightSignOverlay {
    private static final long SHOW_MILLIS = 5000L;

    private static String sign = "";
    private static long untilMillis = 0L;

    private DayNightSignOverlay() {}

    /**
     * A null, blank or "clear" phase hides the sign at once. Otherwise the phase is capitalised,
     * e.g. ("NIGHT", 2) gives "Night 2", and it shows for SHOW_MILLIS.
     */
    public static void set(String phase, int number) {
        if (phase == null || phase.isBlank() || "clear".equalsIgnoreCase(phase)) {
            sign = "";
            untilMillis = 0L;
            return;
        }
        String lower = phase.toLowerCase(Locale.ROOT);
        sign = Character.toUpperCase(lower.charAt(0)) + lower.substring(1) + " " + number;
        untilMillis = System.currentTimeMillis() + SHOW_MILLIS;
    }

    public static void render(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1690.field_1842) return;
        // Nothing is drawn after the deadline, but the text stays until the next set call.
        if (sign.isEmpty() || untilMillis <= System.currentTimeMillis()) return;
        int centerX = client.method_22683().method_4486() / 2;
        int width = client.field_1772.method_1727(sign);
        // The backdrop reaches 8 px past the text on each side. Text 100 wide at centre 200 spans
        // 142 to 258, rows 6 to 24.
        context.method_25294(centerX - width / 2 - 8, 6, centerX + width / 2 + 8, 24, 0x88000000);
        context.method_27534(client.field_1772, class_2561.method_43470(sign), centerX, 11, 0xFFFFD36B);
    }
}
