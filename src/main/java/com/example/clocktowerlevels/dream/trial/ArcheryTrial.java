/*
 * Runs per-player archery trials in the Dream world. start gives a named bow and arrows, spawns a
 * tagged armor stand for each static and moving target point, and stores a Round keyed by the
 * player's UUID. tickPlayer then moves the moving stands and counts a hit whenever an arrow
 * touches a stand or a stand has vanished. Once none remain it calls finishRound, which pays coins
 * and records a best time. Rounds live only in a static map, so cancel or a new start must clear
 * old stands, and the removal helpers find strays by tag.
 */
package com.example.clocktowerlevels.dream.trial;

import com.example.clocktowerlevels.dream.DreamCoinManager;
import com.example.clocktowerlevels.dream.DreamStateStore;
import com.example.clocktowerlevels.dream.config.DreamWorldConfig;
import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1531;
import net.minecraft.class_1665;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class ArcheryTrial {
    /**
     * Shared by every stand this class spawns, whatever the trial; removeNearbyTargets matches on
     * it.
     */
    public static final String TARGET_TAG = "clock.dream_archery_target";
    private ArcheryTrial() {}

    /**
     * Base coordinates are already centred on the block; static targets carry axis x, range 0 and
     * period 80, which are not read because moving is false.
     */
    private record ActiveTarget(UUID id, double baseX, double baseY, double baseZ, boolean moving, String axis, int range, int speedTicks) {}
    /**
     * Immutable; tickPlayer stores a new Round when hits or the remaining list change, and hits
     * plus the remaining targets always equals totalTargets.
     */
    private record Round(String trialId, long startTick, int hits, int totalTargets, List<ActiveTarget> targets) {}

    /**
     * At most one round per player UUID, held in memory only.
     */
    private static final Map<UUID, Round> rounds = new HashMap<>();
    private static final Map<UUID, Long> autoStartCooldown = new HashMap<>();

    /**
     * Ignores definitions that are null or not of type archery, and refuses locked trials with a
     * message. Any earlier round's stands are removed first, so restarting never leaves
     * duplicates.
     */
    public static void start(class_3222 player, DreamStateStore.TrialDefinition def) {
        if (def == null || !"archery".equalsIgnoreCase(def.type)) return;
        if (!TrialManager.isTrialUnlocked(player, def)) {
            TrialManager.tellLocked(player, def);
            return;
        }
        cleanupRound(player);
        giveArcheryKit(player);
        List<ActiveTarget> targets = new ArrayList<>();
        for (int[] p : def.targets) {
            UUID id = spawnTarget(player, def.id, p[0] + 0.5, p[1], p[2] + 0.5);
            // A stand that fails to spawn is left out of the round rather than counted.
            if (id != null) targets.add(new ActiveTarget(id, p[0] + 0.5, p[1], p[2] + 0.5, false, "x", 0, 80));
        }
        for (DreamStateStore.MovingTargetDefinition p : def.movingTargets) {
            UUID id = spawnTarget(player, def.id, p.x + 0.5, p.y, p.z + 0.5);
            if (id != null) targets.add(new ActiveTarget(id, p.x + 0.5, p.y, p.z + 0.5,
                    true, p.axis, Math.max(1, p.range), Math.max(20, p.speedTicks)));
        }
        // If no stand spawned, no round is stored, so tickPlayer has nothing to track.
        if (targets.isEmpty()) {
            player.method_7353(class_2561.method_43470("Archery " + DreamStateStore.baseTrialId(def.id) + " has no targets yet.").method_27692(class_124.field_1061), true);
            return;
        }
        rounds.put(player.method_5667(), new Round(def.id, player.method_5682().method_3780(), 0, targets.size(), targets));
        autoStartCooldown.put(player.method_5667(), player.method_5682().method_3780() + 120L);
        player.method_7353(class_2561.method_43470("Archery " + DreamStateStore.baseTrialId(def.id) + " started. Shoot every target!").method_27692(class_124.field_1075), true);
    }

    public static void cancel(class_3222 player) {
        cleanupRound(player);
        removeArcheryKit(player);
        ClocktowerLevelsNetworking.clearDreamTrialHud(player);
    }

    /**
     * Each call refreshes the HUD timer, then checks every remaining stand. The arrow check uses
     * the stand's box grown by 0.35 on every side and accepts any arrow entity; the arrow is
     * discarded along with the stand.
     */
    public static void tickPlayer(MinecraftServer server, class_3222 player) {
        Round round = rounds.get(player.method_5667());
        if (round == null) {
            maybeAutoStart(server, player);
            return;
        }
        long elapsedNow = Math.max(1L, server.method_3780() - round.startTick);
        ClocktowerLevelsNetworking.sendDreamTrialHud(player, "Archery " + DreamStateStore.baseTrialId(round.trialId) + " · " + formatTicks(elapsedNow), 25);
        int hits = round.hits;
        List<ActiveTarget> remaining = new ArrayList<>();
        for (ActiveTarget targetInfo : round.targets) {
            class_1297 e = player.method_51469().method_14190(targetInfo.id);
            // A stand that is missing from the player's current world or no longer alive counts as
            // hit.
            if (e == null || !e.method_5805()) {
                hits++;
                continue;
            }
            if (targetInfo.moving) moveTarget(server, e, targetInfo);
            class_238 box = e.method_5829().method_1014(0.35);
            List<class_1665> arrows = player.method_37908().method_8390(class_1665.class, box, a -> true);
            if (!arrows.isEmpty()) {
                for (class_1665 arrow : arrows) arrow.method_31472();
                e.method_31472();
                hits++;
            } else {
                remaining.add(targetInfo);
            }
        }
        if (remaining.isEmpty()) {
            finishRound(server, player, round, hits);
        } else if (hits != round.hits || remaining.size() != round.targets.size()) {
            rounds.put(player.method_5667(), new Round(round.trialId, round.startTick, hits, round.totalTargets, remaining));
        }
    }

    /**
     * Elapsed time is the server tick count since start, at least 1. A stored best of 0 means none
     * yet; otherwise only a strictly faster time replaces it, so a best of 400 ticks with 380
     * elapsed is replaced, while 400 elapsed is not.
     */
    private static void finishRound(MinecraftServer server, class_3222 player, Round round, int hits) {
        rounds.remove(player.method_5667());
        removeArcheryKit(player);
        ClocktowerLevelsNetworking.clearDreamTrialHud(player);
        long elapsed = Math.max(1L, server.method_3780() - round.startTick);
        int reward = archeryReward(round.trialId, hits);
        DreamCoinManager.award(player, reward, "Archery complete");
        DreamStateStore store = DreamStateStore.get(server);
        long best = store.trialBest(player.method_5667(), round.trialId);
        if (best > 0L && elapsed >= best) {
            player.method_7353(class_2561.method_43470("Archery complete: " + formatTicks(elapsed)).method_27692(class_124.field_1065), true);
        } else {
            store.setTrialBest(player.method_5667(), round.trialId, elapsed);
            player.method_7353(class_2561.method_43470("New archery best: " + formatTicks(elapsed)).method_27692(class_124.field_1065), true);
        }
    }

    private static void maybeAutoStart(MinecraftServer server, class_3222 player) {
        // Archery rounds are never started automatically.
    }

    /**
     * Creates an armor stand at the point, sets its flags and name, adds both the shared tag and
     * the per-trial tag, and puts an item in its head slot before adding it to the world. Returns
     * null when the entity cannot be created; the UUID is how tickPlayer finds the stand again.
     */
    private static UUID spawnTarget(class_3222 player, String trialId, double x, double y, double z) {
        class_1531 target = class_1299.field_6131.method_5883(player.method_51469(), class_3730.field_16462);
        if (target == null) return null;
        target.method_5808(x, y, z, 0.0F, 0.0F);
        target.method_5875(true);
        target.method_5684(false);
        target.method_5803(true);
        target.method_5648(true);
        target.method_5665(class_2561.method_43470("Dream Target"));
        target.method_5880(false);
        target.method_5780(TARGET_TAG);
        target.method_5780(targetTagFor(trialId));
        target.method_5673(class_1304.field_6169, new class_1799(class_1802.field_22420));
        player.method_51469().method_8649(target);
        return target.method_5667();
    }

    /**
     * Stands oscillate along one axis on a sine wave. With period 80 and range 3, tick 20 gives
     * phase 0.25 and offset +3, and tick 60 gives -3. Any axis other than y or z moves along x,
     * and rotation is kept.
     */
    private static void moveTarget(MinecraftServer server, class_1297 e, ActiveTarget target) {
        double phase = (server.method_3780() % target.speedTicks) / (double) target.speedTicks;
        double offset = Math.sin(phase * Math.PI * 2.0) * target.range;
        double x = target.baseX, y = target.baseY, z = target.baseZ;
        if ("z".equalsIgnoreCase(target.axis)) z += offset;
        else if ("y".equalsIgnoreCase(target.axis)) y += offset;
        else x += offset;
        e.method_5808(x, y, z, e.method_36454(), e.method_36455());
    }

    private static void cleanupRound(class_3222 player) {
        Round old = rounds.remove(player.method_5667());
        if (old != null) cleanupTargets(player, old.targets);
    }

    private static void cleanupTargets(class_3222 player, List<ActiveTarget> targets) {
        // Every world is searched, so a player who has changed dimension leaves no stands behind.
        for (ActiveTarget target : targets) {
            for (class_3218 world : player.method_5682().method_3738()) {
                class_1297 e = world.method_14190(target.id);
                if (e != null) e.method_31472();
            }
        }
    }

    /**
     * Only the player's current world is searched, within the player's box grown by radius, and
     * stands from any trial are removed. The one-element array lets the lambda update the count.
     */
    public static int removeNearbyTargets(class_3222 player, double radius) {
        int[] removed = new int[]{0};
        player.method_51469().method_8390(class_1531.class, player.method_5829().method_1014(radius),
                e -> e.method_5752().contains(TARGET_TAG)).forEach(e -> {
            e.method_31472();
            removed[0]++;
        });
        return removed[0];
    }

    /**
     * Searches every world across a box spanning 30,000,000 either way horizontally and -2048 to
     * 2048 vertically, removing stands with this trial's tag and returning how many went.
     */
    public static int removeTargetsForTrial(MinecraftServer server, String trialId) {
        int removed = 0;
        String tag = targetTagFor(trialId);
        for (class_3218 world : server.method_3738()) {
            for (class_1531 e : world.method_8390(class_1531.class,
                    new class_238(-30000000, -2048, -30000000, 30000000, 2048, 30000000),
                    stand -> stand.method_5752().contains(tag))) {
                e.method_31472();
                removed++;
            }
        }
        return removed;
    }

    /**
     * Characters outside letters, digits, underscore, dot and hyphen become underscores, and null
     * becomes unknown; A2 east gives clock.dream_archery_A2_east.
     */
    private static String targetTagFor(String trialId) {
        String safe = trialId == null ? "unknown" : trialId.replaceAll("[^A-Za-z0-9_.-]", "_");
        return "clock.dream_archery_" + safe;
    }

    /**
     * Kit items are recognised by a substring of the display name, so any stack whose name
     * contains either label is cleared; the last call pushes the changed slots to the client.
     */
    private static void removeArcheryKit(class_3222 player) {
        var inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack == null || stack.method_7960()) continue;
            String name = stack.method_7964().getString();
            if (name.contains("[Dream] Archery Bow") || name.contains("[Dream] Archery Arrows")) inv.method_5447(i, class_1799.field_8037);
        }
        player.field_7498.method_7623();
    }

    /**
     * Old kit items are removed first so repeated starts do not pile up bows and arrows.
     */
    private static void giveArcheryKit(class_3222 player) {
        removeArcheryKit(player);
        class_1799 bow = new class_1799(class_1802.field_8102);
        bow.method_57379(class_9334.field_49631, class_2561.method_43470("[Dream] Archery Bow").method_27692(class_124.field_1075));
        player.method_31548().method_7394(bow);
        class_1799 arrows = new class_1799(class_1802.field_8107, 64);
        arrows.method_57379(class_9334.field_49631, class_2561.method_43470("[Dream] Archery Arrows").method_27692(class_124.field_1075));
        player.method_31548().method_7394(arrows);
        player.field_7498.method_7623();
    }

    private static boolean sameDimension(class_3222 player, DreamStateStore.TrialDefinition def) {
        // A null or blank dimension matches any world.
        return def.dimension == null || def.dimension.isBlank() || player.method_51469().method_27983().method_29177().toString().equals(def.dimension);
    }

    /**
     * Inclusive cube test: each axis may differ by at most radius, so radius 2 accepts an offset
     * of (2, -2, 0).
     */
    private static boolean near(class_2338 pos, int x, int y, int z, int radius) {
        return Math.abs(pos.method_10263() - x) <= radius
                && Math.abs(pos.method_10264() - y) <= radius
                && Math.abs(pos.method_10260() - z) <= radius;
    }

    /**
     * Trials A2 and A3 pay 2 and 3 coins per hit, and all others the configured base, at least 1.
     * Hits are floored at 1, so A3 with 4 hits pays 12.
     */
    private static int archeryReward(String trialId, int hits) {
        String base = DreamStateStore.baseTrialId(trialId).toUpperCase(Locale.ROOT);
        int perTarget = switch (base) {
            case "A2" -> 2;
            case "A3" -> 3;
            default -> Math.max(1, DreamWorldConfig.get().rewards.archeryBaseCoins);
        };
        return Math.max(1, hits) * perTarget;
    }

    /**
     * Converts at 20 ticks per second, so 385 ticks gives 19.25s.
     */
    private static String formatTicks(long ticks) {
        return String.format(Locale.ROOT, "%.2fs", ticks / 20.0);
    }
}
