/*
 * Runs a sequence-memory puzzle for each player. A press on a block listed among a puzzle trial's
 * targets either starts a round or is checked against the current round's sequence. Rounds are
 * kept only in an in-memory map keyed by player UUID, and each accepted press replaces the round
 * with a new record. A round ends on a wrong press, when tickPlayer sees too long a gap since the
 * last press, or on cancel. Ending a round clears the trial HUD and stores the step count as the
 * player's best only when it beats the stored one.
 */
package com.example.clocktowerlevels.dream.trial;

import com.example.clocktowerlevels.dream.DreamStateStore;
import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Simon Says: a puzzle definition's {@code targets} are its buttons. Each step adds a random button
 * to the sequence shown on the trial HUD; pressing them in order completes the step. A wrong press
 * or a long pause ends the round, scored by the steps completed.
 */
public final class PuzzleTrial {
    /** Ticks without a press before the round ends. */
    public static final long MAX_PAUSE_TICKS = 200L;
    /**
     * One generator shared by every player and round; it picks the button index for each new
     * sequence entry.
     */
    private static final Random RNG = new Random();

    /** {@code pressed} counts the buttons of the current sequence already pressed right. */
    private record Round(String trialId, List<Integer> sequence, int pressed, int steps, long lastPressTick) {}

    /**
     * Holds one active round per player UUID; it lives only in memory, so rounds are not kept
     * across a restart.
     */
    private static final Map<UUID, Round> rounds = new HashMap<>();

    private PuzzleTrial() {}

    public static boolean isPuzzle(DreamStateStore.TrialDefinition def) {
        String type = DreamStateStore.normalizeTrialType(def.type);
        // Accepts the bare normalized type and any variant written as "puzzle:" followed by a
        // suffix.
        return type.equals("puzzle") || type.startsWith("puzzle:");
    }

    /** Handles a press on one of a puzzle's buttons; returns false when the button is no puzzle's. */
    public static boolean tryUseButton(class_3222 player, class_2338 pos) {
        DreamStateStore store = DreamStateStore.get(player.method_5682());
        String dim = player.method_51469().method_27983().method_29177().toString();
        for (DreamStateStore.TrialDefinition def : store.trials().values()) {
            // Skips trials that are not puzzles and trials bound to another dimension; a null or
            // blank dimension matches every dimension.
            if (!isPuzzle(def) || !(def.dimension == null || def.dimension.isBlank() || def.dimension.equals(dim))) continue;
            int button = buttonIndex(def, pos);
            if (button < 0) continue;
            Round round = rounds.get(player.method_5667());
            // With no round, or with a round of a different puzzle, this press starts a fresh
            // round and is not checked. An existing round of another puzzle is dropped without
            // being scored.
            if (round == null || !round.trialId.equals(def.id)) start(player, def);
            else press(player, round, button);
            // Returns at the first matching puzzle, so a block listed by several puzzles is
            // handled only by the first one iterated.
            return true;
        }
        return false;
    }

    private static int buttonIndex(DreamStateStore.TrialDefinition def, class_2338 pos) {
        for (int i = 0; i < def.targets.size(); i++) {
            int[] t = def.targets.get(i);
            // Targets are x, y, z triples; a button's number is its index in the list, and the HUD
            // shows that index plus one.
            if (t[0] == pos.method_10263() && t[1] == pos.method_10264() && t[2] == pos.method_10260()) return i;
        }
        return -1;
    }

    private static void start(class_3222 player, DreamStateStore.TrialDefinition def) {
        if (!TrialManager.isTrialUnlocked(player, def)) {
            TrialManager.tellLocked(player, def);
            return;
        }
        // Sequence starts with one random button; targets cannot be empty here because buttonIndex
        // only matches a listed target.
        List<Integer> sequence = new ArrayList<>(List.of(RNG.nextInt(def.targets.size())));
        // pressed and steps start at zero, and lastPressTick is set to now, so the pause timer
        // starts with the round.
        Round round = new Round(def.id, sequence, 0, 0, player.method_5682().method_3780());
        rounds.put(player.method_5667(), round);
        showSequence(player, round);
    }

    private static void press(class_3222 player, Round round, int button) {
        long now = player.method_5682().method_3780();
        // Compares the button with the next expected entry. pressed always stays below the
        // sequence size, because a finished sequence is replaced by a longer one with pressed
        // reset to 0.
        if (button != round.sequence.get(round.pressed)) {
            end(player, round, "Wrong button");
            return;
        }
        // Mid-sequence: advance pressed and refresh the pause timer. Example: with sequence [2, 0,
        // 1], pressed 1 and button 0, pressed becomes 2, and the next press must be 1.
        if (round.pressed + 1 < round.sequence.size()) {
            rounds.put(player.method_5667(), new Round(round.trialId, round.sequence, round.pressed + 1, round.steps, now));
            return;
        }
        // Sequence finished: one more step is scored and a random button is appended, so the whole
        // longer sequence must be repeated from its start.
        DreamStateStore.TrialDefinition def = DreamStateStore.get(player.method_5682()).trial(round.trialId);
        List<Integer> longer = new ArrayList<>(round.sequence);
        // If the trial definition is gone from the store, nextInt(1) appends button 0.
        longer.add(RNG.nextInt(def == null ? 1 : def.targets.size()));
        Round next = new Round(round.trialId, longer, 0, round.steps + 1, now);
        rounds.put(player.method_5667(), next);
        player.method_7353(class_2561.method_43470("Step " + next.steps + " complete!").method_27692(class_124.field_1060), true);
        showSequence(player, next);
    }

    private static void showSequence(class_3222 player, Round round) {
        // Buttons are shown 1-based, so sequence [0, 2] reads "1 3".
        String buttons = round.sequence.stream().map(i -> String.valueOf(i + 1)).collect(Collectors.joining(" "));
        // The HUD lasts MAX_PAUSE_TICKS, the same span tickPlayer allows between presses; the step
        // shown is steps + 1, the one now being attempted.
        ClocktowerLevelsNetworking.sendDreamTrialHud(player, "Simon Says " + DreamStateStore.baseTrialId(round.trialId)
            + " · step " + (round.steps + 1) + " · press: " + buttons, (int) MAX_PAUSE_TICKS);
    }

    public static void tickPlayer(MinecraftServer server, class_3222 player) {
        Round round = rounds.get(player.method_5667());
        // Ends the round once strictly more than MAX_PAUSE_TICKS ticks have passed since the last
        // accepted press; with lastPressTick 1000 the round ends on tick 1201. The limit is
        // checked only here, so it takes effect only when this is called for the player.
        if (round != null && server.method_3780() - round.lastPressTick > MAX_PAUSE_TICKS) end(player, round, "Too slow");
    }

    private static void end(class_3222 player, Round round, String why) {
        // The round is removed before scoring, so the player's next button press starts a new
        // round.
        rounds.remove(player.method_5667());
        ClocktowerLevelsNetworking.clearDreamTrialHud(player);
        DreamStateStore store = DreamStateStore.get(player.method_5682());
        // Higher is better; only a higher score replaces the best.
        if (round.steps > store.trialBest(player.method_5667(), round.trialId)) {
            // Equal scores take the else branch: 3 steps against a stored best of 3 keeps the best
            // unchanged.
            store.setTrialBest(player.method_5667(), round.trialId, round.steps);
            player.method_7353(class_2561.method_43470(why + " · new puzzle best: " + round.steps + " steps").method_27692(class_124.field_1065), false);
        } else {
            player.method_7353(class_2561.method_43470(why + " · puzzle over: " + round.steps + " steps").method_27692(class_124.field_1065), false);
        }
    }

    public static void cancel(class_3222 player) {
        // Drops the round silently, with no score saved and no message; the HUD is cleared only
        // when a round existed.
        if (rounds.remove(player.method_5667()) != null) ClocktowerLevelsNetworking.clearDreamTrialHud(player);
    }

    /** The id of the puzzle whose base id matches {@code baseId} ignoring case, else {@code baseId}. */
    public static String normalizePuzzleLeaderboardId(DreamStateStore store, String baseId) {
        for (DreamStateStore.TrialDefinition def : store.trials().values()) {
            // When several puzzles share a base id, the first one in the store's iteration order
            // wins.
            if (isPuzzle(def) && DreamStateStore.baseTrialId(def.id).equalsIgnoreCase(baseId)) return def.id;
        }
        return baseId;
    }
}
