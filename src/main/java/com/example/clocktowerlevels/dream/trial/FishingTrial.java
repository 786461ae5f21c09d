/*
 * Runs the fishing trial. A player is started by standing on a trial's fishing start block or
 * through the button path, and is given a named dream fishing rod. Each catch gives loot and coins
 * and raises a stored count. Two static maps keyed by player UUID hold each player's active trial
 * id and auto-start cooldown, in memory only. The stored "best" for a fishing trial is therefore a
 * running catch total, not a time.
 */
package com.example.clocktowerlevels.dream.trial;

import com.example.clocktowerlevels.dream.DreamCoinManager;
import com.example.clocktowerlevels.dream.DreamStateStore;
import com.example.clocktowerlevels.dream.config.DreamWorldConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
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

public final class FishingTrial {
    /**
     * Each catch picks its loot name uniformly from the six LOOT entries.
     */
    private static final Random RNG = new Random();
    private static final List<String> LOOT = List.of(
            "Suspicious Red Herring",
            "Soggy Fortune",
            "Old Mayor's Boot",
            "Definitely Not Evidence",
            "Damp Prophecy",
            "Completely Useless Clue"
    );
    /**
     * Maps each player to the id of the fishing trial running for them; cancel removes the entry.
     */
    private static final Map<UUID, String> activeTrial = new HashMap<>();
    // Server tick until which standing on a start spot does not restart the trial
    private static final Map<UUID, Long> autoStartCooldown = new HashMap<>();

    private FishingTrial() {
    }

    public static void start(class_3222 player, DreamStateStore.TrialDefinition def) {
        // Non-fishing definitions return before the cooldown is touched.
        if (def == null || !def.type.toLowerCase(Locale.ROOT).startsWith("fishing")) return;
        // For 120 ticks (6 seconds) after a start or a refusal, tickPlayer skips auto-start checks
        // for this player.
        autoStartCooldown.put(player.method_5667(), player.method_5682().method_3780() + 120L);
        if (!TrialManager.isTrialUnlocked(player, def)) {
            TrialManager.tellLocked(player, def);
            return;
        }
        // Old dream rods are removed before the new one is given, so restarting does not pile up
        // rods.
        activeTrial.put(player.method_5667(), def.id);
        removeFishingRods(player);
        giveFishingRod(player);
        player.method_7353(class_2561.method_43470("Fishing " + DreamStateStore.baseTrialId(def.id) + " started").method_27692(class_124.field_1075), true);
    }

    public static void cancel(class_3222 player) {
        activeTrial.remove(player.method_5667());
        removeFishingRods(player);
    }

    public static void tickPlayer(MinecraftServer server, class_3222 player) {
        Long cooldown = autoStartCooldown.get(player.method_5667());
        // While the cooldown runs, no start spots are checked, which keeps a player standing on a
        // spot from restarting every tick.
        if (cooldown != null && server.method_3780() < cooldown) return;
        DreamStateStore store = DreamStateStore.get(server);
        class_2338 pos = player.method_24515();
        for (DreamStateStore.TrialDefinition def : store.trials().values()) {
            // Only fishing trials with a start position count, and the player's block must match
            // it exactly, since the radius is 0. The loop stops at the first matching spot, and
            // start is skipped when that trial is already the player's active one.
            if (!def.type.toLowerCase(Locale.ROOT).startsWith("fishing") || !def.hasFishingStart) continue;
            if (!sameDimension(player, def) || !near(pos, def.fishingStartX, def.fishingStartY, def.fishingStartZ, 0)) continue;
            if (!def.id.equals(activeTrial.get(player.method_5667()))) start(player, def);
            break;
        }
    }

    /**
     * Gives one item named "[Dream] " plus a random loot name, pays the configured common fishing
     * coins and adds one to the stored count.
     */
    public static void awardCatch(class_3222 player) {
        String name = LOOT.get(RNG.nextInt(LOOT.size()));
        class_1799 stack = new class_1799(class_1802.field_8407);
        stack.method_57379(class_9334.field_49631,
                class_2561.method_43470("[Dream] " + name)
                        .method_27692(class_124.field_1075));
        player.method_31548().method_7394(stack);
        DreamCoinManager.award(player, DreamWorldConfig.get().rewards.fishingCommonCoins, name);
        DreamStateStore store = DreamStateStore.get(player.method_5682());
        // With no active trial, the count is kept under the plain id "fishing"; a stored 4 becomes
        // 5.
        long catches = store.trialBest(player.method_5667(), activeTrial.getOrDefault(player.method_5667(), "fishing"));
        store.setTrialBest(player.method_5667(), activeTrial.getOrDefault(player.method_5667(), "fishing"), catches + 1L);
    }

    private static void giveFishingRod(class_3222 player) {
        // Tier 0 or below gives "[Dream] Fishing Rod". Tier 2 gives "[Dream] Quick Fishing Rod T2"
        // with Lure 2, and any tier above 3 still gets only Lure 3.
        int tier = DreamStateStore.get(player.method_5682()).fishingRodTier(player.method_5667());
        class_1799 rod = new class_1799(class_1802.field_8378);
        String name = tier <= 0 ? " Fishing Rod" : " Quick Fishing Rod T" + tier;
        rod.method_57379(class_9334.field_49631,
                class_2561.method_43470("[Dream]" + name)
                        .method_27692(class_124.field_1075));
        // The rod goes into the selected hotbar slot. Whatever was held there moves to a free slot,
        // or drops at the player's feet when none is free.
        class_1799 held = player.method_31548().method_5438(player.method_31548().field_7545);
        player.method_31548().method_5447(player.method_31548().field_7545, rod);
        if (!held.method_7960() && !player.method_31548().method_7394(held)) player.method_7328(held, false);
        if (tier > 0) {
            String playerName = player.method_7334().getName();
            // The enchant runs as a server command naming the player, so it acts on the held item,
            // which is the rod just placed in the selected slot.
            String cmd = "enchant " + playerName + " minecraft:lure " + Math.min(3, tier);
            player.method_5682().method_3734().method_44252(
                    player.method_5682().method_3739().method_9217().method_9206(4), cmd);
        }
        player.field_7498.method_7623();
    }

    private static void removeFishingRods(class_3222 player) {
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack == null || stack.method_7960()) continue;
            String stackName = stack.method_7964().getString();
            // Matches both rod names that giveFishingRod produces, since each contains "[Dream] "
            // and "Fishing Rod". Catch loot lacks "Fishing Rod", so it is kept.
            if (stackName.contains("[Dream] ") && stackName.contains("Fishing Rod")) {
                inv.method_5447(i, class_1799.field_8037);
            }
        }
        player.field_7498.method_7623();
    }

    private static boolean sameDimension(class_3222 player, DreamStateStore.TrialDefinition def) {
        // A definition with no dimension matches any world.
        return def.dimension == null || def.dimension.isBlank()
                || player.method_51469().method_27983().method_29177().toString().equals(def.dimension);
    }

    /**
     * Checks each axis on its own, so radius 0 requires the exact block and radius 2 allows a
     * 5×5×5 cube.
     */
    private static boolean near(class_2338 pos, int x, int y, int z, int radius) {
        return Math.abs(pos.method_10263() - x) <= radius
                && Math.abs(pos.method_10264() - y) <= radius
                && Math.abs(pos.method_10260() - z) <= radius;
    }
}
