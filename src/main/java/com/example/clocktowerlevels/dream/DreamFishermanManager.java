/*
 * Runs a repeating fishing-quest giver on the server, built on villagers carrying FISHERMAN_TAG.
 * The spawn, remove, face and name helpers find or create those villagers. register installs one
 * entity-use listener that hands right-clicks on them to handleRightClick. Each player's progress
 * is a DreamStateStore.FishingQuestState. A new quest is picked by taking the completed count
 * modulo the fixed QUESTS list, so players move through the list in order and wrap back to the
 * start. Handing in a quest removes the matching items, pays quest.reward through
 * DreamCoinManager.add, and calls store.method_80 after the state changes.
 */
package com.example.clocktowerlevels.dream;

import com.example.clocktowerlevels.dream.trial.FishingTrial;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;

public final class DreamFishermanManager {
    public static final String FISHERMAN_TAG = "clocktower.dream_fisherman";
    private static final long INTERACTION_DEDUP_TICKS = 4L;
    /**
     * Keyed by player UUID and holding the world time of that player's last fisherman click, used
     * by isDuplicateInteraction.
     */
    private static final Map<UUID, Long> LAST_INTERACTION_TICK = new ConcurrentHashMap<>();
    /**
     * Guarded by the synchronized register so the listener is added once no matter how often
     * register is called.
     */
    private static boolean registered = false;

    private DreamFishermanManager() {
    }

    /**
     * An empty dreamNameContains accepts any stack of the item; otherwise the stack's name must
     * contain that text.
     */
    private record FishingQuest(String name, class_1792 item, int count, String dreamNameContains, int reward) {
    }

    /**
     * Order matters because a saved completed count maps to an index here. With 30 entries, 30
     * completions wrap back to the first quest, and reordering changes the next quest for existing
     * players.
     */
    private static final List<FishingQuest> QUESTS = List.of(
            // Beginner / early-dream quests
            new FishingQuest("Catch 3 cod", class_1802.field_8429, 3, "", 8),
            new FishingQuest("Catch 2 salmon", class_1802.field_8209, 2, "", 8),
            new FishingQuest("Bring 1 tropical fish", class_1802.field_8846, 1, "", 10),
            new FishingQuest("Bring 1 pufferfish", class_1802.field_8323, 1, "", 10),
            new FishingQuest("Catch 5 cod", class_1802.field_8429, 5, "", 12),
            new FishingQuest("Catch 4 salmon", class_1802.field_8209, 4, "", 12),
            new FishingQuest("Catch 2 tropical fish", class_1802.field_8846, 2, "", 15),
            new FishingQuest("Catch 2 pufferfish", class_1802.field_8323, 2, "", 15),
            new FishingQuest("Bring a Suspicious Red Herring", class_1802.field_8407, 1, "Suspicious Red Herring", 18),
            new FishingQuest("Bring a Soggy Fortune", class_1802.field_8407, 1, "Soggy Fortune", 16),
            new FishingQuest("Bring an Old Mayor's Boot", class_1802.field_8407, 1, "Old Mayor", 14),
            new FishingQuest("Bring Definitely Not Evidence", class_1802.field_8407, 1, "Definitely Not Evidence", 18),
            new FishingQuest("Bring a Damp Prophecy", class_1802.field_8407, 1, "Damp Prophecy", 16),
            new FishingQuest("Bring a Useless Clue", class_1802.field_8407, 1, "Completely Useless Clue", 14),

            // Mid-dream quests
            new FishingQuest("Catch 6 fish", class_1802.field_8429, 6, "", 14),
            new FishingQuest("Catch 6 salmon", class_1802.field_8209, 6, "", 14),
            new FishingQuest("Catch 3 tropical fish", class_1802.field_8846, 3, "", 20),
            new FishingQuest("Catch 3 pufferfish", class_1802.field_8323, 3, "", 20),
            new FishingQuest("Bring 2 Red Herrings", class_1802.field_8407, 2, "Suspicious Red Herring", 24),
            new FishingQuest("Bring 2 Dream clues", class_1802.field_8407, 2, "Completely Useless Clue", 20),
            new FishingQuest("Bring 2 Soggy Fortunes", class_1802.field_8407, 2, "Soggy Fortune", 22),
            new FishingQuest("Bring 2 Damp Prophecies", class_1802.field_8407, 2, "Damp Prophecy", 22),
            new FishingQuest("Catch 10 cod", class_1802.field_8429, 10, "", 22),
            new FishingQuest("Catch 8 salmon", class_1802.field_8209, 8, "", 22),
            new FishingQuest("Catch 5 tropical fish", class_1802.field_8846, 5, "", 30),
            new FishingQuest("Catch 5 pufferfish", class_1802.field_8323, 5, "", 30),
            new FishingQuest("Bring 3 strange papers", class_1802.field_8407, 3, "[Dream]", 32),

            // Late-dream longer trials
            new FishingQuest("Bring 4 dream catches", class_1802.field_8407, 4, "[Dream]", 38),
            new FishingQuest("Catch 12 ordinary fish", class_1802.field_8429, 12, "", 28),
            new FishingQuest("Bring 5 dream catches", class_1802.field_8407, 5, "[Dream]", 45)
    );

    public static synchronized void register() {
        if (registered) return;
        registered = true;

        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Client-side calls, off-hand use, non-server players and untagged entities all return
            // field_5811. Tagged entities always return field_5812.
            if (world.field_9236 || hand != class_1268.field_5808) return class_1269.field_5811;
            if (!(player instanceof class_3222 serverPlayer)) return class_1269.field_5811;
            if (!entity.method_5752().contains(FISHERMAN_TAG)) return class_1269.field_5811;
            // A repeat click within a few ticks is consumed without a second reply.
            if (isDuplicateInteraction(serverPlayer)) return class_1269.field_5812;

            // Any running FishingTrial for the player is cancelled before the quest is handled, on
            // every click that is not a duplicate.
            FishingTrial.cancel(serverPlayer);
            handleRightClick(serverPlayer);
            return class_1269.field_5812;
        });
    }

    private static boolean isDuplicateInteraction(class_3222 player) {
        // Every click, duplicates included, overwrites the stored time. A previous click at tick
        // 100 makes a click at 104 a duplicate and one at 105 not.
        long now = player.method_51469().method_8510();
        Long previous = LAST_INTERACTION_TICK.put(player.method_5667(), now);
        return previous != null && (now - previous) <= INTERACTION_DEDUP_TICKS;
    }

    public static boolean spawn(class_3222 player) {
        return spawnAt(player.method_51469(), player.method_23317(), player.method_23318(), player.method_23321(),
                player.method_36454(), "Dream Fisherman");
    }

    public static boolean spawnAt(class_3218 world, double x, double y, double z, float yaw, String name) {
        // Returns false only when the villager cannot be created; otherwise it is placed, named,
        // tagged and added to the world.
        class_1646 villager = class_1299.field_6077.method_5883(world, class_3730.field_16462);
        if (villager == null) return false;
        villager.method_5808(x, y, z, yaw, 0.0F);
        villager.method_36456(yaw);
        villager.method_5847(yaw);
        // A null or blank name falls back to "Dream Fisherman".
        villager.method_5665(class_2561.method_43470(name == null || name.isBlank() ? "Dream Fisherman" : name).method_27692(class_124.field_1075));
        villager.method_5880(true);
        villager.method_5684(true);
        villager.method_5971();
        villager.method_5803(true);
        villager.method_5780(FISHERMAN_TAG);
        // Any failure from method_5977 is swallowed so the villager is still added.
        try { villager.method_5977(true); } catch (Throwable ignored) {}
        world.method_8649(villager);
        return true;
    }

    public static int removeNearby(class_3222 player) {
        // A one-element array serves as the counter because the lambda cannot assign a local
        // variable.
        final int[] removed = {0};
        // The search box is the player's box grown by 16 blocks, wider than the 8 used by
        // faceNearby and nameNearby.
        player.method_51469().method_8390(class_1646.class, player.method_5829().method_1014(16.0), e -> e.method_5752().contains(FISHERMAN_TAG))
                .forEach(e -> {
                    e.method_31472(); // remove(RemovalReason.DISCARDED) equivalent
                    removed[0]++;
                });
        return removed[0];
    }

    public static int faceNearby(class_3222 player) {
        final int[] changed = {0};
        player.method_51469().method_8390(class_1646.class, player.method_5829().method_1014(8.0), e -> e.method_5752().contains(FISHERMAN_TAG))
                .forEach(e -> {
                    e.method_5803(true);
                    e.method_36456(player.method_36454());
                    e.method_5847(player.method_36454());
                    // The villager keeps its position and takes the player's yaw with pitch 0.
                    e.method_5808(e.method_23317(), e.method_23318(), e.method_23321(), player.method_36454(), 0.0F);
                    changed[0]++;
                });
        return changed[0];
    }

    public static int nameNearby(class_3222 player, String name) {
        // A supplied name is trimmed; a null or blank one becomes the default.
        String clean = name == null || name.isBlank() ? "Dream Fisherman" : name.trim();
        final int[] changed = {0};
        player.method_51469().method_8390(class_1646.class, player.method_5829().method_1014(8.0), e -> e.method_5752().contains(FISHERMAN_TAG))
                .forEach(e -> {
                    e.method_5803(true);
                    e.method_5665(class_2561.method_43470(clean).method_27692(class_124.field_1075));
                    e.method_5880(true);
                    changed[0]++;
                });
        return changed[0];
    }

    private static void handleRightClick(class_3222 player) {
        DreamStateStore store = DreamStateStore.get(player.method_5682());
        DreamStateStore.FishingQuestState state = store.fishingQuest(player.method_5667());
        // A saved index outside the list, or no active quest, means a new quest is assigned
        // instead of being checked.
        if (!state.active || state.questIndex < 0 || state.questIndex >= QUESTS.size()) {
            assignNextQuest(player, store, state);
            return;
        }
        FishingQuest quest = QUESTS.get(state.questIndex);
        int have = countMatching(player, quest);
        // With too few items nothing is taken; the player only sees progress, such as "(2/3)".
        if (have < quest.count) {
            player.method_7353(class_2561.method_43470("Fisherman: " + quest.name + " (" + have + "/" + quest.count + ") — come back when complete.").method_27692(class_124.field_1075), false);
            return;
        }
        // Items are removed before completed is raised and active is cleared, so the next click
        // assigns the following quest.
        removeMatching(player, quest, quest.count);
        state.completed++;
        state.active = false;
        DreamCoinManager.add(player.method_5682(), player.method_5667(), quest.reward);
        store.method_80();
        player.method_7353(class_2561.method_43470("Fisherman: quest complete! +" + quest.reward + " Dream Coins. Right-click again for another quest.")
                .method_27692(class_124.field_1065), false);
    }

    private static void assignNextQuest(class_3222 player, DreamStateStore store, DreamStateStore.FishingQuestState state) {
        // floorMod keeps the index in range even for a negative count; completed 31 picks index 1,
        // "Catch 2 salmon".
        int next = Math.floorMod(state.completed, QUESTS.size());
        state.questIndex = next;
        state.active = true;
        store.method_80();
        FishingQuest quest = QUESTS.get(next);
        player.method_7353(class_2561.method_43470("Fisherman quest: " + quest.name + " — Reward: " + quest.reward + " Dream Coins")
                .method_27692(class_124.field_1075), false);
    }

    /**
     * Counts across every inventory slot, summing the full count of each matching stack.
     */
    private static int countMatching(class_3222 player, FishingQuest quest) {
        int found = 0;
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (matches(stack, quest)) found += stack.method_7947();
        }
        return found;
    }

    private static void removeMatching(class_3222 player, FishingQuest quest, int amount) {
        class_1661 inv = player.method_31548();
        int remaining = amount;
        // Earlier slots are drained first. Needing 3 from stacks of 2 and 5 takes 2, then 1,
        // leaving 4.
        for (int i = 0; i < inv.method_5439() && remaining > 0; i++) {
            class_1799 stack = inv.method_5438(i);
            if (!matches(stack, quest)) continue;
            int take = Math.min(remaining, stack.method_7947());
            stack.method_7934(take);
            remaining -= take;
        }
        // field_7498.method_7623 is called once after all stacks have been reduced.
        player.field_7498.method_7623();
    }

    private static boolean matches(class_1799 stack, FishingQuest quest) {
        if (stack == null || stack.method_7960()) return false;
        if (!stack.method_31574(quest.item)) return false;
        if (quest.dreamNameContains == null || quest.dreamNameContains.isBlank()) return true;
        // The name test is a case-sensitive substring match on the stack's method_7964 string.
        return stack.method_7964().getString().contains(quest.dreamNameContains);
    }
}
