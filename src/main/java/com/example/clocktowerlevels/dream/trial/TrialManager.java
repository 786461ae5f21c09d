/*
 * Wires the dream trials into server events. A per-tick loop drives each trial type for players in
 * the dream, a block-use hook handles puzzle buttons and trial start buttons, and an item-use hook
 * lets parkour exit by item. Outside the dream, parkour is paused and the other trials are
 * cancelled on every tick. Start buttons resolve to a definition, which may be replaced by the
 * player's selected trial of the same type, before dispatching to ParkourTrial, ArcheryTrial or
 * FishingTrial. The unlock check and locked message are shared with the individual trials.
 */
package com.example.clocktowerlevels.dream.trial;

import com.example.clocktowerlevels.dream.DreamStateStore;
import com.example.clocktowerlevels.dream.DreamTeleportManager;

import java.util.Locale;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class TrialManager {
    private TrialManager() {
    }

    /**
     * Each call registers all three handlers again, so it belongs in a one-time setup step.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(TrialManager::tick);
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // Client worlds, non-server players, players outside the dream and any block other
            // than the single checked type fall through without claiming the use.
            if (world.field_9236 || !(player instanceof class_3222 serverPlayer)) return class_1269.field_5811;
            if (!DreamTeleportManager.isInDream(serverPlayer)) return class_1269.field_5811;
            class_2338 pos = hitResult.method_17777();
            class_2680 state = world.method_8320(pos);
            if (!state.method_27852(class_2246.field_10057)) return class_1269.field_5811;
            // Puzzle buttons take precedence. Only when PuzzleTrial does not claim the press is
            // the block tried as a trial start button.
            if (PuzzleTrial.tryUseButton(serverPlayer, pos)) return class_1269.field_5814;
            return tryStartFromButton(serverPlayer, pos) ? class_1269.field_5814 : class_1269.field_5811;
        });
        UseItemCallback.EVENT.register((player, world, hand) -> {
            if (world.field_9236 || !(player instanceof class_3222 serverPlayer)) return class_1269.field_5811;
            // Item use is claimed only when ParkourTrial accepts the held item as its exit item.
            if (ParkourTrial.tryUseExitItem(serverPlayer, player.method_5998(hand))) return class_1269.field_5812;
            return class_1269.field_5811;
        });
    }

    private static void tick(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            // This runs on every tick for each player outside the dream, so the pause and cancel
            // calls are invoked repeatedly.
            if (!DreamTeleportManager.isInDream(player)) {
                pauseForDreamExit(player);
                continue;
            }
            // Resuming comes before the per-type ticks, which run in a fixed order for each
            // player.
            ParkourTrial.resumeIfPaused(player);
            ParkourTrial.tickPlayer(server, player);
            ArcheryTrial.tickPlayer(server, player);
            FishingTrial.tickPlayer(server, player);
            PuzzleTrial.tickPlayer(server, player);
        }
    }

    public static void cancelAll(class_3222 player) {
        ParkourTrial.cancel(player);
        ArcheryTrial.cancel(player);
        FishingTrial.cancel(player);
        PuzzleTrial.cancel(player);
    }

    /**
     * Unlike cancelAll, parkour is only paused here, while archery, fishing and puzzle runs end.
     */
    public static void pauseForDreamExit(class_3222 player) {
        ParkourTrial.pauseForDreamExit(player);
        ArcheryTrial.cancel(player);
        FishingTrial.cancel(player);
        PuzzleTrial.cancel(player);
    }

    public static boolean isTrialUnlocked(class_3222 player, DreamStateStore.TrialDefinition definition) {
        if (definition == null) return false;
        // Trials costing zero or below need no stored unlock, and a null definition counts as
        // locked.
        if (definition.unlockCost <= 0) return true;
        return DreamStateStore.get(player.method_5682()).isTrialUnlocked(player.method_5667(), definition);
    }

    public static void tellLocked(class_3222 player, DreamStateStore.TrialDefinition definition) {
        // A null definition or zero cost gives the message without a price.
        int cost = definition == null ? 0 : definition.unlockCost;
        player.method_7353(class_2561.method_43470("Locked. Unlock this trial at the Dream Trader"
                + (cost > 0 ? " for " + cost + " Dream Coins." : ".")).method_27692(class_124.field_1076), true);
    }

    /**
     * The first trial in the same dimension whose start lies near the button decides the result,
     * and no second trial is checked. Returns true when the press was handled, including a locked
     * refusal. Returns false when nothing matched or the type has no start path here.
     */
    private static boolean tryStartFromButton(class_3222 player, class_2338 buttonPos) {
        DreamStateStore store = DreamStateStore.get(player.method_5682());
        for (DreamStateStore.TrialDefinition clicked : store.trials().values()) {
            if (!sameDimension(player, clicked)) continue;
            if (!isNearStartButton(buttonPos, clicked)) continue;
            String type = clicked.type == null ? "" : DreamStateStore.normalizeTrialType(clicked.type);
            DreamStateStore.DreamPlayerState state = store.getPlayerState(player.method_5667());
            DreamStateStore.TrialDefinition def = clicked;
            // A trial the player selected for this type replaces the one bound to the button
            String selected = store.selectedTrial(player.method_5667(), type);
            if (!selected.isBlank()) {
                // The selected id is looked up for the player's owner first, then as an exact id,
                // then by its base id. It replaces the button's trial only when the normalized
                // types match, so a selected archery trial never takes over a parkour button.
                DreamStateStore.TrialDefinition selectedDef = store.trialForOwner(state == null ? null : state.owner, selected);
                if (selectedDef == null) selectedDef = store.trial(selected);
                if (selectedDef == null) selectedDef = store.trial(DreamStateStore.baseTrialId(selected));
                if (selectedDef != null && type.equals(DreamStateStore.normalizeTrialType(selectedDef.type))) {
                    def = selectedDef;
                }
            }
            if (!isTrialUnlocked(player, def)) {
                tellLocked(player, def);
                return true;
            }
            // Parkour compares the whole type, while fishing accepts any type that starts with
            // "fishing".
            if ("parkour".equals(type)) {
                ParkourTrial.start(player, def, true);
                return true;
            }
            if ("archery".equals(type)) {
                ArcheryTrial.start(player, def);
                return true;
            }
            if (type.startsWith("fishing")) {
                FishingTrial.start(player, def);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * A parkour start must be the exact button block, while archery and fishing allow up to 2
     * blocks on each axis. Types with no start of their own, such as puzzles, never match.
     */
    private static boolean isNearStartButton(class_2338 buttonPos, DreamStateStore.TrialDefinition def) {
        String type = def.type == null ? "" : def.type.toLowerCase(Locale.ROOT);
        if ("parkour".equals(type) && def.hasStart) {
            return near(buttonPos, def.startX, def.startY, def.startZ, 0);
        }
        if ("archery".equals(type) && def.hasArcheryStart) {
            return near(buttonPos, def.archeryStartX, def.archeryStartY, def.archeryStartZ, 2);
        }
        if (type.startsWith("fishing") && def.hasFishingStart) {
            return near(buttonPos, def.fishingStartX, def.fishingStartY, def.fishingStartZ, 2);
        }
        return false;
    }

    private static boolean sameDimension(class_3222 player, DreamStateStore.TrialDefinition def) {
        return def.dimension == null || def.dimension.isBlank()
                || player.method_51469().method_27983().method_29177().toString().equals(def.dimension);
    }

    private static boolean near(class_2338 pos, int x, int y, int z, int radius) {
        return Math.abs(pos.method_10263() - x) <= radius
                && Math.abs(pos.method_10264() - y) <= radius
                && Math.abs(pos.method_10260() - z) <= radius;
    }
}
