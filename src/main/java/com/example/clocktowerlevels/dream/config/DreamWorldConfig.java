package com.example.clocktowerlevels.dream.config;

import com.example.clocktowerlevels.ClocktowerLevelsMod;
import com.example.clocktowerlevels.dream.DreamStateStore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Dream World settings, read from {@code <config dir>/clocktower_levels/dream_world.json}; the
 * defaults are written there when the file is missing.
 */
public final class DreamWorldConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static DreamWorldConfig instance;

    /** Seconds in an autoroom before the tired message. */
    public int sleepDelaySeconds = 30;
    /** Seconds from the tired message to the dream. */
    public int tiredToSleepDelaySeconds = 5;
    /** Seconds a woken player stays in their room before falling asleep again. */
    public int postStorytellerSleepDelaySeconds = 10;
    public int fadeDurationTicks = 40;
    public DreamWorld dreamWorld = new DreamWorld();
    public Messages messages = new Messages();
    public Rewards rewards = new Rewards();
    public Template template = new Template();

    public static final class DreamWorld {
        public boolean preventItemCarryover = true;
        public boolean clearTrialItemsOnExit = true;
    }

    public static final class Messages {
        public String tired = "You begin to feel tired";
        public String enteringDreamWorld = "Entering the Dream World...";
        public String awakeSuddenly = "You wake up suddenly!";
    }

    public static final class Rewards {
        public int archeryBaseCoins = 1;
        public int fishingCommonCoins = 1;
        public int parkourCoins = 5;
    }

    /**
     * The built template dream in the dream world. Each owner gets a copy of the region
     * {@code min..max}, shifted {@code slot * slotSpacing} blocks along x, with copies of its
     * trials and leaderboard spots.
     */
    public static final class Template {
        public int minX = 0, minY = 0, minZ = 0;
        public int maxX = 63, maxY = 127, maxZ = 63;
        public int slotSpacing = 1000;
        public double spawnX = 8, spawnY = 65, spawnZ = 8;
        public float spawnYaw = 0f, spawnPitch = 0f;
        public List<DreamStateStore.TrialDefinition> trials = new ArrayList<>();
        public List<LeaderboardSpot> leaderboards = new ArrayList<>();
    }

    /** A leaderboard display for a template trial: its key is {@code type:trialId}. */
    public static final class LeaderboardSpot {
        public String type = "";
        public String trialId = "";
        public double x, y, z;
    }

    public static synchronized DreamWorldConfig get() {
        if (instance == null) instance = load();
        return instance;
    }

    private static DreamWorldConfig load() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("clocktower_levels").resolve("dream_world.json");
        try {
            if (Files.exists(file)) return GSON.fromJson(Files.readString(file), DreamWorldConfig.class);
            DreamWorldConfig defaults = new DreamWorldConfig();
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(defaults));
            return defaults;
        } catch (IOException | JsonParseException e) {
            ClocktowerLevelsMod.LOGGER.error("[{}] cannot read {} — using defaults", "clocktower_levels", file, e);
            return new DreamWorldConfig();
        }
    }
}
