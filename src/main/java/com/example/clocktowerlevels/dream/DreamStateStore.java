package com.example.clocktowerlevels.dream;

import com.example.clocktowerlevels.dream.config.DreamWorldConfig;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * All Dream World state, saved on the overworld: sleepers, dream owners and their slots, trials,
 * bests, leaderboards, coins, rod tiers, unlocks and selections, fisherman quests.
 */
public final class DreamStateStore extends class_18 {

    /**
     * Kept in the overworld's storage under this key, like PlayerDataState.
     */
    public static final String STORAGE_KEY = "clocktower_dream";

    public static final class_18.class_8645<DreamStateStore> TYPE = new class_18.class_8645<>(
        DreamStateStore::new,
        (nbt, registries) -> fromNbt(nbt),
        null);

    private static final Gson GSON = new Gson();

    /**
     * String fields start as "" and a null is written as "". Only owner may be null after a load.
     */
    public static final class DreamPlayerState {
        public boolean mainInventorySaved;
        public class_2499 mainInventory = new class_2499();
        public class_2499 dreamInventory = new class_2499();
        public boolean inDream;
        public UUID owner;
        public String ownerName = "";
        public String sourceRoomTag = "";
        public String sourceDimension = "";
        public double wakeX, wakeY, wakeZ;
        public float wakeYaw, wakePitch;
    }

    /** One player's dream: a copy of the template at {@code slot}, shifted {@code offsetX} along x. */
    public static final class DreamOwner {
        public UUID owner;
        public String ownerName = "";
        public int slot;
        public int offsetX;
        public double spawnX, spawnY, spawnZ;
        public float spawnYaw, spawnPitch;

        public class_2338 spawnPos() {
            return class_2338.method_49637(spawnX, spawnY, spawnZ);
        }
    }

    /**
     * questIndex starts at -1 for a new record, while a loaded record keeps its saved value.
     */
    public static final class FishingQuestState {
        public boolean active;
        public int questIndex = -1;
        public int completed;
    }

    /** A trial, read from the config's template; an owner's copy has the id {@code <base>@<slot>}. */
    public static final class TrialDefinition {
        public String id = "";
        public String type = "";
        public String dimension = "";
        public int unlockCost;
        public List<int[]> targets = new ArrayList<>();
        public List<MovingTargetDefinition> movingTargets = new ArrayList<>();
        /**
         * Each has* flag tells whether the coordinates after it are set.
         */
        public boolean hasStart;
        public int startX, startY, startZ;
        public boolean hasArcheryStart;
        public int archeryStartX, archeryStartY, archeryStartZ;
        public boolean hasFishingStart;
        public int fishingStartX, fishingStartY, fishingStartZ;
        public boolean hasFinish;
        public int finishX, finishY, finishZ;
    }

    public static final class MovingTargetDefinition {
        public int x, y, z;
        public String axis = "x";
        public int range = 3;
        public int speedTicks = 80;
    }

    public static final class TrialLeaderboardSpot {
        public boolean enabled = true;
        public String dimension = "";
        public double x, y, z;
        /** The dream owner whose copy of the template holds this spot; null for a shared spot. */
        public UUID owner;
    }

    private final Map<UUID, DreamPlayerState> players = new HashMap<>();
    /**
     * Insertion order decides which owner ownerForDreamPosition finds first and the order in which
     * owners are saved.
     */
    private final Map<UUID, DreamOwner> owners = new LinkedHashMap<>();
    private final Map<UUID, FishingQuestState> fishingQuests = new HashMap<>();
    private final Map<String, TrialDefinition> trials = new LinkedHashMap<>();
    /** Keys {@code uuid:trialId}. */
    private final Map<String, Long> trialBests = new LinkedHashMap<>();
    /** Keys {@code type:trialId}. */
    private final Map<String, TrialLeaderboardSpot> leaderboardSpots = new LinkedHashMap<>();
    /**
     * Snapshots use the same keys as the spots, so moving a spot drops its snapshot.
     */
    private final Map<String, String> leaderboardSnapshots = new HashMap<>();
    /**
     * Coins and rod tiers are keyed by the UUID string.
     */
    private final Map<String, Integer> coins = new HashMap<>();
    private final Map<String, Integer> rodTiers = new HashMap<>();
    /** Keys {@code uuid:type}, values trial ids. */
    private final Map<String, String> selectedTrials = new HashMap<>();
    /** Entries {@code uuid:baseTrialId}. */
    private final Set<String> unlockedTrials = new HashSet<>();

    public static DreamStateStore get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE, STORAGE_KEY);
    }

    /**
     * "forest@3" gives "forest". An id with no '@' is returned unchanged, and null gives "".
     */
    public static String baseTrialId(String id) {
        if (id == null) return "";
        int at = id.indexOf('@');
        return at < 0 ? id : id.substring(0, at);
    }

    /**
     * " Archery " becomes "archery", and null becomes "".
     */
    public static String normalizeTrialType(String type) {
        return type == null ? "" : type.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * May return null, whereas getOrCreatePlayerState never does.
     */
    public DreamPlayerState getPlayerState(UUID uuid) {
        return players.get(uuid);
    }

    public void clearSourceRooms() {
        players.values().forEach(s -> s.sourceRoomTag = "");
        method_80();
    }

    /**
     * Creating a record here does not call method_80, and neither does fishingQuest.
     */
    public DreamPlayerState getOrCreatePlayerState(UUID uuid) {
        return players.computeIfAbsent(uuid, id -> new DreamPlayerState());
    }

    public FishingQuestState fishingQuest(UUID uuid) {
        return fishingQuests.computeIfAbsent(uuid, id -> new FishingQuestState());
    }

    public DreamOwner owner(UUID uuid) {
        return owners.get(uuid);
    }

    /**
     * Returns one above the highest slot in use, at least 1. Slots 1 and 4 give 5, so gaps are
     * never filled.
     */
    public int nextSlot() {
        int slot = 1;
        for (DreamOwner o : owners.values()) slot = Math.max(slot, o.slot + 1);
        return slot;
    }

    /**
     * Any owner already recorded for that UUID is replaced.
     */
    public void addOwner(DreamOwner owner) {
        owners.put(owner.owner, owner);
        method_80();
    }

    /** The owner whose copy of the template region holds {@code pos}, or null. */
    public DreamOwner ownerForDreamPosition(class_2338 pos) {
        // Only x is shifted by offsetX. z uses the template bounds and y is not checked. Bounds
        // are inclusive: minX 0, maxX 99 and offsetX 200 cover x 200 to 299.
        DreamWorldConfig.Template t = DreamWorldConfig.get().template;
        for (DreamOwner o : owners.values()) {
            if (pos.method_10263() >= t.minX + o.offsetX && pos.method_10263() <= t.maxX + o.offsetX
                    && pos.method_10260() >= t.minZ && pos.method_10260() <= t.maxZ) return o;
        }
        return null;
    }

    public Map<String, TrialDefinition> trials() {
        return trials;
    }

    public TrialDefinition trial(String id) {
        return id == null ? null : trials.get(id);
    }

    /**
     * A definition with the same id replaces the old one.
     */
    public void putTrial(TrialDefinition def) {
        trials.put(def.id, def);
        method_80();
    }

    /** The owner's copy of the trial with that base id, or null. */
    public TrialDefinition trialForOwner(UUID owner, String id) {
        // Any copy or base id maps to the owner's slot, e.g. "forest@1" with slot 3 gives
        // "forest@3". Returns null when the owner, the owner record or that copy is missing.
        DreamOwner o = owner == null ? null : owners.get(owner);
        return o == null ? null : trials.get(baseTrialId(id) + "@" + o.slot);
    }

    public String selectedTrial(UUID uuid, String type) {
        // Returns "" when nothing is selected for that type.
        return selectedTrials.getOrDefault(uuid + ":" + normalizeTrialType(type), "");
    }

    public void selectTrial(UUID uuid, String type, String trialId) {
        selectedTrials.put(uuid + ":" + normalizeTrialType(type), trialId);
        method_80();
    }

    public boolean isTrialUnlocked(UUID uuid, TrialDefinition def) {
        // Unlocks use the base id, so one unlock covers every copy of a trial.
        return unlockedTrials.contains(uuid + ":" + baseTrialId(def.id));
    }

    public void unlockTrial(UUID uuid, String trialId) {
        unlockedTrials.add(uuid + ":" + baseTrialId(trialId));
        method_80();
    }

    public long trialBest(UUID uuid, String trialId) {
        // Bests use the exact id, copy suffix included, and return 0 when none is stored.
        return trialBests.getOrDefault(uuid + ":" + trialId, 0L);
    }

    public void setTrialBest(UUID uuid, String trialId, long value) {
        trialBests.put(uuid + ":" + trialId, value);
        method_80();
    }

    /**
     * This is the live map, so writing through it skips method_80.
     */
    public Map<String, Long> trialBests() {
        return trialBests;
    }

    public Map<String, TrialLeaderboardSpot> trialLeaderboardSpots() {
        return leaderboardSpots;
    }

    public void putTrialLeaderboardSpot(String key, TrialLeaderboardSpot spot) {
        leaderboardSpots.put(key, spot);
        method_80();
    }

    public String trialLeaderboardSnapshot(String key) {
        return leaderboardSnapshots.get(key);
    }

    public void setTrialLeaderboardSnapshot(String key, String snapshot) {
        leaderboardSnapshots.put(key, snapshot);
        method_80();
    }

    /** Moves the owner's spot of that type to the trial; returns the new key, or "" when the owner has none. */
    public String retargetTrialLeaderboardSpot(UUID owner, String type, String trialId) {
        String prefix = normalizeTrialType(type) + ":";
        for (Map.Entry<String, TrialLeaderboardSpot> e : leaderboardSpots.entrySet()) {
            // Only spots of this type owned by this owner match. A null owner matches none and
            // gets "".
            if (!e.getKey().startsWith(prefix) || owner == null || !owner.equals(e.getValue().owner)) continue;
            TrialLeaderboardSpot spot = e.getValue();
            // The loop returns right after the map changes, so iteration never resumes over the
            // edited entries.
            leaderboardSpots.remove(e.getKey());
            leaderboardSnapshots.remove(e.getKey());
            // E.g. "archery:forest@2" moves to "archery:lake@2", and the old key's snapshot is
            // gone.
            putTrialLeaderboardSpot(prefix + trialId, spot);
            return prefix + trialId;
        }
        return "";
    }

    public int fishingRodTier(UUID uuid) {
        // Returns 0 when no tier is stored.
        return rodTiers.getOrDefault(uuid.toString(), 0);
    }

    public void setFishingRodTier(UUID uuid, int tier) {
        rodTiers.put(uuid.toString(), tier);
        method_80();
    }

    public int coins(UUID uuid) {
        return coins.getOrDefault(uuid.toString(), 0);
    }

    /**
     * Stored as given, with no bounds.
     */
    public void setCoins(UUID uuid, int amount) {
        coins.put(uuid.toString(), amount);
        method_80();
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        class_2487 playersNbt = new class_2487();
        players.forEach((id, s) -> {
            class_2487 p = new class_2487();
            p.method_10556("mainInventorySaved", s.mainInventorySaved);
            p.method_10566("mainInventory", s.mainInventory.method_10707());
            p.method_10566("dreamInventory", s.dreamInventory.method_10707());
            p.method_10556("inDream", s.inDream);
            if (s.owner != null) p.method_25927("owner", s.owner);
            p.method_10582("ownerName", s.ownerName == null ? "" : s.ownerName);
            p.method_10582("sourceRoomTag", s.sourceRoomTag == null ? "" : s.sourceRoomTag);
            p.method_10582("sourceDimension", s.sourceDimension == null ? "" : s.sourceDimension);
            p.method_10549("wakeX", s.wakeX);
            p.method_10549("wakeY", s.wakeY);
            p.method_10549("wakeZ", s.wakeZ);
            p.method_10548("wakeYaw", s.wakeYaw);
            p.method_10548("wakePitch", s.wakePitch);
            playersNbt.method_10566(id.toString(), p);
        });
        nbt.method_10566("players", playersNbt);
        class_2487 questsNbt = new class_2487();
        fishingQuests.forEach((id, q) -> {
            class_2487 e = new class_2487();
            e.method_10556("active", q.active);
            e.method_10569("questIndex", q.questIndex);
            e.method_10569("completed", q.completed);
            questsNbt.method_10566(id.toString(), e);
        });
        nbt.method_10566("fishingQuests", questsNbt);
        // Owners, trial definitions and leaderboard spots come from the JSON config and are kept as JSON.
        nbt.method_10582("owners", GSON.toJson(owners.values()));
        nbt.method_10582("trials", GSON.toJson(trials.values()));
        nbt.method_10582("leaderboardSpots", GSON.toJson(leaderboardSpots));
        class_2487 bests = new class_2487();
        // Keys stay uuid:trialId, and values are written as longs.
        trialBests.forEach(bests::method_10544);
        nbt.method_10566("trialBests", bests);
        nbt.method_10566("leaderboardSnapshots", writeStrings(leaderboardSnapshots));
        nbt.method_10566("selectedTrials", writeStrings(selectedTrials));
        nbt.method_10566("coins", writeInts(coins));
        nbt.method_10566("rodTiers", writeInts(rodTiers));
        class_2499 unlocked = new class_2499();
        for (String key : unlockedTrials) unlocked.add(class_2519.method_23256(key));
        nbt.method_10566("unlockedTrials", unlocked);
        return nbt;
    }

    private static class_2487 writeStrings(Map<String, String> map) {
        class_2487 nbt = new class_2487();
        map.forEach(nbt::method_10582);
        return nbt;
    }

    private static class_2487 writeInts(Map<String, Integer> map) {
        class_2487 nbt = new class_2487();
        map.forEach(nbt::method_10569);
        return nbt;
    }

    /**
     * Missing sections read as empty, and null JSON results are skipped.
     */
    private static DreamStateStore fromNbt(class_2487 nbt) {
        DreamStateStore store = new DreamStateStore();
        class_2487 playersNbt = nbt.method_10562("players");
        for (String key : playersNbt.method_10541()) {
            class_2487 p = playersNbt.method_10562(key);
            DreamPlayerState s = new DreamPlayerState();
            s.mainInventorySaved = p.method_10577("mainInventorySaved");
            s.mainInventory = p.method_10554("mainInventory", class_2520.field_33260);
            s.dreamInventory = p.method_10554("dreamInventory", class_2520.field_33260);
            s.inDream = p.method_10577("inDream");
            // owner is set only when it was written, otherwise it stays null.
            s.owner = p.method_25928("owner") ? p.method_25926("owner") : null;
            s.ownerName = p.method_10558("ownerName");
            s.sourceRoomTag = p.method_10558("sourceRoomTag");
            s.sourceDimension = p.method_10558("sourceDimension");
            s.wakeX = p.method_10574("wakeX");
            s.wakeY = p.method_10574("wakeY");
            s.wakeZ = p.method_10574("wakeZ");
            s.wakeYaw = p.method_10583("wakeYaw");
            s.wakePitch = p.method_10583("wakePitch");
            store.players.put(UUID.fromString(key), s);
        }
        class_2487 questsNbt = nbt.method_10562("fishingQuests");
        for (String key : questsNbt.method_10541()) {
            class_2487 e = questsNbt.method_10562(key);
            FishingQuestState q = new FishingQuestState();
            q.active = e.method_10577("active");
            q.questIndex = e.method_10550("questIndex");
            q.completed = e.method_10550("completed");
            store.fishingQuests.put(UUID.fromString(key), q);
        }
        List<DreamOwner> owners = GSON.fromJson(nbt.method_10558("owners"), new TypeToken<List<DreamOwner>>() {}.getType());
        // Owners are keyed by their own owner field and trials by id, in saved list order.
        if (owners != null) owners.forEach(o -> store.owners.put(o.owner, o));
        List<TrialDefinition> trials = GSON.fromJson(nbt.method_10558("trials"), new TypeToken<List<TrialDefinition>>() {}.getType());
        if (trials != null) trials.forEach(t -> store.trials.put(t.id, t));
        Map<String, TrialLeaderboardSpot> spots = GSON.fromJson(nbt.method_10558("leaderboardSpots"),
            new TypeToken<LinkedHashMap<String, TrialLeaderboardSpot>>() {}.getType());
        if (spots != null) store.leaderboardSpots.putAll(spots);
        class_2487 bests = nbt.method_10562("trialBests");
        for (String key : bests.method_10541()) store.trialBests.put(key, bests.method_10537(key));
        class_2487 snapshots = nbt.method_10562("leaderboardSnapshots");
        for (String key : snapshots.method_10541()) store.leaderboardSnapshots.put(key, snapshots.method_10558(key));
        class_2487 selected = nbt.method_10562("selectedTrials");
        for (String key : selected.method_10541()) store.selectedTrials.put(key, selected.method_10558(key));
        class_2487 coins = nbt.method_10562("coins");
        for (String key : coins.method_10541()) store.coins.put(key, coins.method_10550(key));
        class_2487 tiers = nbt.method_10562("rodTiers");
        for (String key : tiers.method_10541()) store.rodTiers.put(key, tiers.method_10550(key));
        class_2499 unlocked = nbt.method_10554("unlockedTrials", class_2520.field_33258);
        for (int i = 0; i < unlocked.size(); i++) store.unlockedTrials.add(unlocked.method_10608(i));
        return store;
    }
}
