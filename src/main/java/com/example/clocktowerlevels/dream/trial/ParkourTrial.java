package com.example.clocktowerlevels.dream.trial;

import com.example.clocktowerlevels.dream.DreamCoinManager;
import com.example.clocktowerlevels.dream.DreamStateStore;
import com.example.clocktowerlevels.dream.DreamTeleportManager;
import com.example.clocktowerlevels.dream.config.DreamWorldConfig;
import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * A timed run from the start button to the trial's finish block. Leaving the dream pauses the run
 * with its elapsed time kept; coming back resumes it.
 */
public final class ParkourTrial {
    public static final String EXIT_ITEM_NAME = "[Dream] Leave Parkour";

    /** While paused, {@code elapsed} holds the ticks run so far and {@code startTick} is unused. */
    private record Run(String trialId, long startTick, long elapsed, boolean paused) {}

    private static final Map<UUID, Run> runs = new HashMap<>();

    private ParkourTrial() {}

    public static void start(class_3222 player, DreamStateStore.TrialDefinition def, boolean fresh) {
        if (def == null || !"parkour".equals(DreamStateStore.normalizeTrialType(def.type))) return;
        if (!TrialManager.isTrialUnlocked(player, def)) {
            TrialManager.tellLocked(player, def);
            return;
        }
        long now = player.method_5682().method_3780();
        Run old = runs.get(player.method_5667());
        // A run that is not fresh keeps the time already run on the same trial.
        long elapsed = !fresh && old != null && old.trialId.equals(def.id) ? elapsedOf(old, now) : 0L;
        runs.put(player.method_5667(), new Run(def.id, now - elapsed, 0L, false));
        giveExitItem(player);
        player.method_7353(class_2561.method_43470("Parkour " + DreamStateStore.baseTrialId(def.id) + " started. Reach the finish!")
                .method_27692(class_124.field_1075), true);
    }

    public static void cancel(class_3222 player) {
        if (runs.remove(player.method_5667()) == null) return;
        removeExitItem(player);
        ClocktowerLevelsNetworking.clearDreamTrialHud(player);
    }

    public static void pauseForDreamExit(class_3222 player) {
        Run run = runs.get(player.method_5667());
        if (run == null || run.paused) return;
        runs.put(player.method_5667(), new Run(run.trialId, 0L, elapsedOf(run, player.method_5682().method_3780()), true));
    }

    public static void resumeIfPaused(class_3222 player) {
        Run run = runs.get(player.method_5667());
        if (run == null || !run.paused || !DreamTeleportManager.isInDream(player)) return;
        runs.put(player.method_5667(), new Run(run.trialId, player.method_5682().method_3780() - run.elapsed, 0L, false));
        player.method_7353(class_2561.method_43470("Parkour resumed at " + formatTicks(run.elapsed))
                .method_27692(class_124.field_1075), true);
    }

    public static void tickPlayer(MinecraftServer server, class_3222 player) {
        Run run = runs.get(player.method_5667());
        if (run == null || run.paused) return;
        long elapsed = Math.max(1L, elapsedOf(run, server.method_3780()));
        DreamStateStore store = DreamStateStore.get(server);
        DreamStateStore.TrialDefinition def = store.trial(run.trialId);
        ClocktowerLevelsNetworking.sendDreamTrialHud(player, "Parkour " + DreamStateStore.baseTrialId(run.trialId) + " · " + formatTicks(elapsed), 25);
        if (def == null || !def.hasFinish) return;
        class_2338 pos = player.method_24515();
        // Standing on the finish block, or in it, finishes the run.
        boolean atFinish = pos.method_10263() == def.finishX && pos.method_10260() == def.finishZ
                && (pos.method_10264() == def.finishY || pos.method_10264() == def.finishY + 1);
        if (!atFinish) return;

        runs.remove(player.method_5667());
        removeExitItem(player);
        ClocktowerLevelsNetworking.clearDreamTrialHud(player);
        DreamCoinManager.award(player, DreamWorldConfig.get().rewards.parkourCoins, "Parkour complete");
        long best = store.trialBest(player.method_5667(), run.trialId);
        // Lower is better; 0 means no time recorded yet.
        if (best > 0L && elapsed >= best) {
            player.method_7353(class_2561.method_43470("Parkour complete: " + formatTicks(elapsed)).method_27692(class_124.field_1065), false);
        } else {
            store.setTrialBest(player.method_5667(), run.trialId, elapsed);
            player.method_7353(class_2561.method_43470("New parkour best: " + formatTicks(elapsed)).method_27692(class_124.field_1065), false);
        }
    }

    /** The exit item ends the run; returns whether the stack was the exit item. */
    public static boolean tryUseExitItem(class_3222 player, class_1799 stack) {
        if (stack == null || stack.method_7960() || !stack.method_7964().getString().equals(EXIT_ITEM_NAME)) return false;
        removeExitItem(player);
        if (runs.remove(player.method_5667()) != null) {
            ClocktowerLevelsNetworking.clearDreamTrialHud(player);
            player.method_7353(class_2561.method_43470("Parkour run ended.").method_27692(class_124.field_1061), true);
        }
        return true;
    }

    private static long elapsedOf(Run run, long now) {
        return run.paused ? run.elapsed : now - run.startTick;
    }

    private static void giveExitItem(class_3222 player) {
        removeExitItem(player);
        class_1799 exit = new class_1799(class_1802.field_8077);
        exit.method_57379(class_9334.field_49631, class_2561.method_43470(EXIT_ITEM_NAME).method_27692(class_124.field_1061));
        player.method_31548().method_7394(exit);
        player.field_7498.method_7623();
    }

    private static void removeExitItem(class_3222 player) {
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (!stack.method_7960() && stack.method_7964().getString().equals(EXIT_ITEM_NAME)) inv.method_5447(i, class_1799.field_8037);
        }
        player.field_7498.method_7623();
    }

    private static String formatTicks(long ticks) {
        return String.format(Locale.ROOT, "%.2fs", ticks / 20.0);
    }
}
