/*
 * Defines the six server-to-client payload types under the clocktower_levels namespace. Each is a
 * record whose codec writes its fields to the buffer and whose private constructor reads them back
 * in the same order. register must run before any send helper is used. The send helpers wrap a
 * payload and pass it to ServerPlayNetworking. Clearing uses values inside the existing payloads
 * rather than separate types: an empty trial HUD message with 0 ticks, or a fade with clear set.
 */
package com.example.clocktowerlevels.net;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** The server-to-client payloads and their senders. */
public final class ClocktowerLevelsNetworking {
    private ClocktowerLevelsNetworking() {}

    /**
     * Ids take the form clocktower_levels:<path>, such as clocktower_levels:dream_hud; each
     * payload's method_56479 returns its own constant.
     */
    public static final class_8710.class_9154<RoleRevealPayload> S2C_ROLE_REVEAL = id("role_reveal");
    public static final class_8710.class_9154<PhaseSignPayload> S2C_PHASE_SIGN = id("phase_sign");
    public static final class_8710.class_9154<DreamHudPayload> S2C_DREAM_HUD = id("dream_hud");
    public static final class_8710.class_9154<DreamFadePayload> S2C_DREAM_FADE = id("dream_fade");
    public static final class_8710.class_9154<DreamTrialHudPayload> S2C_DREAM_TRIAL_HUD = id("dream_trial_hud");
    public static final class_8710.class_9154<DreamTraderShopPayload> S2C_DREAM_TRADER_SHOP = id("dream_trader_shop");

    /**
     * Generic, so each constant takes the payload type of its declaration.
     */
    private static <T extends class_8710> class_8710.class_9154<T> id(String path) {
        return new class_8710.class_9154<>(class_2960.method_60655("clocktower_levels", path));
    }

    public record RoleRevealPayload(String category, String roleName, String description) implements class_8710 {
        /**
         * method_56484 pairs the writer with the buffer-reading constructor; the three strings are
         * read back in write order: category, roleName, description.
         */
        public static final class_9139<class_9129, RoleRevealPayload> CODEC = class_8710.method_56484(RoleRevealPayload::write, RoleRevealPayload::new);
        private RoleRevealPayload(class_9129 buf) { this(buf.method_19772(), buf.method_19772(), buf.method_19772()); }
        private void write(class_9129 buf) { buf.method_10814(category).method_10814(roleName).method_10814(description); }
        @Override public class_8710.class_9154<RoleRevealPayload> method_56479() { return S2C_ROLE_REVEAL; }
    }

    public record PhaseSignPayload(String phase, int number) implements class_8710 {
        public static final class_9139<class_9129, PhaseSignPayload> CODEC = class_8710.method_56484(PhaseSignPayload::write, PhaseSignPayload::new);
        /**
         * number is written with method_10804 and read with method_10816, so the read order here
         * must follow write: the phase string, then the number.
         */
        private PhaseSignPayload(class_9129 buf) { this(buf.method_19772(), buf.method_10816()); }
        private void write(class_9129 buf) { buf.method_10814(phase).method_10804(number); }
        @Override public class_8710.class_9154<PhaseSignPayload> method_56479() { return S2C_PHASE_SIGN; }
    }

    public record DreamHudPayload(String message, int ticks) implements class_8710 {
        public static final class_9139<class_9129, DreamHudPayload> CODEC = class_8710.method_56484(DreamHudPayload::write, DreamHudPayload::new);
        private DreamHudPayload(class_9129 buf) { this(buf.method_19772(), buf.method_10816()); }
        /**
         * Same layout as DreamTrialHudPayload, message then ticks, but registered under a
         * different id.
         */
        private void write(class_9129 buf) { buf.method_10814(message).method_10804(ticks); }
        @Override public class_8710.class_9154<DreamHudPayload> method_56479() { return S2C_DREAM_HUD; }
    }

    public record DreamFadePayload(String text, int fadeTicks, int holdTicks, boolean clear) implements class_8710 {
        public static final class_9139<class_9129, DreamFadePayload> CODEC = class_8710.method_56484(DreamFadePayload::write, DreamFadePayload::new);
        /**
         * The boolean is last on both sides, after both tick counts; reordering only one side
         * would misread the fields.
         */
        private DreamFadePayload(class_9129 buf) { this(buf.method_19772(), buf.method_10816(), buf.method_10816(), buf.readBoolean()); }
        private void write(class_9129 buf) { buf.method_10814(text).method_10804(fadeTicks).method_10804(holdTicks).writeBoolean(clear); }
        @Override public class_8710.class_9154<DreamFadePayload> method_56479() { return S2C_DREAM_FADE; }
    }

    public record DreamTrialHudPayload(String message, int ticks) implements class_8710 {
        public static final class_9139<class_9129, DreamTrialHudPayload> CODEC = class_8710.method_56484(DreamTrialHudPayload::write, DreamTrialHudPayload::new);
        private DreamTrialHudPayload(class_9129 buf) { this(buf.method_19772(), buf.method_10816()); }
        private void write(class_9129 buf) { buf.method_10814(message).method_10804(ticks); }
        @Override public class_8710.class_9154<DreamTrialHudPayload> method_56479() { return S2C_DREAM_TRIAL_HUD; }
    }

    /**
     * options travel as a count followed by that many strings.
     */
    public record DreamTraderShopPayload(int coins, int rodTier, List<String> options) implements class_8710 {
        public static final class_9139<class_9129, DreamTraderShopPayload> CODEC = class_8710.method_56484(DreamTraderShopPayload::write, DreamTraderShopPayload::new);
        private DreamTraderShopPayload(class_9129 buf) { this(buf.method_10816(), buf.method_10816(), readStrings(buf)); }
        private void write(class_9129 buf) {
            // The size goes before the strings so readStrings knows how many to read, and an empty
            // list sends just 0. Example: coins 5, rodTier 2 and options [a, b] write 5, 2, 2, a,
            // b.
            buf.method_10804(coins).method_10804(rodTier).method_10804(options.size());
            for (String option : options) buf.method_10814(option);
        }
        private static List<String> readStrings(class_9129 buf) {
            List<String> out = new ArrayList<>();
            // Counts down from the size read first; a count of 0 or less reads no strings and
            // yields an empty list.
            for (int i = buf.method_10816(); i > 0; i--) out.add(buf.method_19772());
            return out;
        }
        @Override public class_8710.class_9154<DreamTraderShopPayload> method_56479() { return S2C_DREAM_TRADER_SHOP; }
    }

    public static void register() {
        PayloadTypeRegistry.playS2C().register(S2C_ROLE_REVEAL, RoleRevealPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(S2C_PHASE_SIGN, PhaseSignPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(S2C_DREAM_HUD, DreamHudPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(S2C_DREAM_FADE, DreamFadePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(S2C_DREAM_TRIAL_HUD, DreamTrialHudPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(S2C_DREAM_TRADER_SHOP, DreamTraderShopPayload.CODEC);
    }

    public static void sendRoleReveal(class_3222 player, String category, String roleName, String description) {
        ServerPlayNetworking.send(player, new RoleRevealPayload(category, roleName, description));
    }

    /** Shows "Day N" / "Night N" on the client; the phase "clear" hides the sign. */
    public static void sendPhaseSign(class_3222 player, String phase, int number) {
        ServerPlayNetworking.send(player, new PhaseSignPayload(phase, number));
    }

    public static void sendDreamHud(class_3222 player, String message, int ticks) {
        ServerPlayNetworking.send(player, new DreamHudPayload(message, ticks));
    }

    public static void sendDreamFade(class_3222 player, String text, int fadeTicks, int holdTicks) {
        // clear is always false here; only clearDreamEffects sends true.
        ServerPlayNetworking.send(player, new DreamFadePayload(text, fadeTicks, holdTicks, false));
    }

    /** Clears the dream HUD, the fade and the trial HUD. */
    public static void clearDreamEffects(class_3222 player) {
        // Carries no text and zero ticks alongside the clear flag.
        ServerPlayNetworking.send(player, new DreamFadePayload("", 0, 0, true));
    }

    public static void sendDreamTrialHud(class_3222 player, String message, int ticks) {
        ServerPlayNetworking.send(player, new DreamTrialHudPayload(message, ticks));
    }

    public static void clearDreamTrialHud(class_3222 player) {
        // Clears the trial HUD by sending an empty message with 0 ticks on the trial HUD payload;
        // PuzzleTrial uses this when a round ends or is cancelled.
        sendDreamTrialHud(player, "", 0);
    }

    public static void sendDreamTraderShop(class_3222 player, int coins, int rodTier, List<String> options) {
        // options are passed through as given, and their order is the order written to the buffer.
        ServerPlayNetworking.send(player, new DreamTraderShopPayload(coins, rodTier, options));
    }
}
