package com.example.clocktowerlevels;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import com.example.clocktowerlevels.dream.DreamTeleportManager;
import com.example.clocktowerlevels.dream.api.DreamBotcAdapter;
import com.example.clocktowerlevels.game.night.NightTeleportState;

import net.minecraft.class_1792;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Starts the stand-in server with the mod, as the README's console does. */
public final class Host {
    private Host() {}

    public static MinecraftServer start(Path dir) throws Exception {
        MinecraftServer server = new MinecraftServer(dir);
        server.echo = false;
        server.addGameMaps();
        server.start();
        return server;
    }

    /** Stops the server (saving its data) and starts a new one on the same directory. */
    public static MinecraftServer restart(MinecraftServer server, Path dir) throws Exception {
        // Callers must use the returned server; the old one is stopped, and saved data is all that
        // carries over.
        server.stop();
        return start(dir);
    }

    /** A template dream with trials of every kind and their leaderboard spots; an owner's copy is 1000 blocks along x. */
    public static final String TRIALS_CONFIG = """
        {"template": {"spawnX": 8, "spawnY": 65, "spawnZ": 8,
          "trials": [
            {"id": "P1", "type": "parkour", "hasStart": true, "startX": 2, "startY": 65, "startZ": 2,
             "hasFinish": true, "finishX": 10, "finishY": 64, "finishZ": 2},
            {"id": "P2", "type": "parkour", "unlockCost": 5, "hasStart": true, "startX": 2, "startY": 65, "startZ": 6,
             "hasFinish": true, "finishX": 10, "finishY": 64, "finishZ": 6},
            {"id": "A1", "type": "archery", "hasArcheryStart": true, "archeryStartX": 4, "archeryStartY": 65, "archeryStartZ": 10,
             "targets": [[6, 65, 14], [8, 65, 14]], "movingTargets": [{"x": 10, "y": 65, "z": 14, "axis": "z", "range": 2, "speedTicks": 40}]},
            {"id": "A3", "type": "archery", "hasArcheryStart": true, "archeryStartX": 4, "archeryStartY": 65, "archeryStartZ": 30,
             "targets": [[6, 65, 34]]},
            {"id": "F1", "type": "fishing", "hasFishingStart": true, "fishingStartX": 12, "fishingStartY": 64, "fishingStartZ": 2},
            {"id": "simon_1", "type": "puzzle:simon", "targets": [[20, 65, 2], [21, 65, 2], [22, 65, 2]]}],
          "leaderboards": [{"type": "parkour", "trialId": "P1", "x": 0, "y": 66, "z": 0},
            {"type": "puzzle", "trialId": "simon_1", "x": 0, "y": 66, "z": 4}]}}
        """;

    /** Sends the sleeper into the owner's dream as the sleep controller does, the owner's room in the overworld. */
    public static void sendToDream(class_3222 sleeper, class_3222 owner) {
        // Slot 1 is the slot the trials' "@1" keys and the 1000-block x offset in TrialsTest
        // belong to.
        DreamTeleportManager.sendToDream(sleeper, new DreamBotcAdapter.AutoroomRef("room." + owner.method_7334().getName(), 1,
            owner.method_5667(), owner.method_7334().getName(),
            new NightTeleportState.Target(5.5, 64, 5.5, 0f, 0f, "minecraft:overworld", "room." + owner.method_7334().getName())));
    }

    /** Writes the dream config before the first start reads it. */
    public static void dreamConfig(Path dir, String json) throws Exception {
        // This is the path StartTest expects the default config to be written to, so the mod reads
        // the same file.
        Path file = dir.resolve("config/clocktower_levels/dream_world.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    /** Ticks (letting file work off the server thread finish) until the condition holds. */
    public static void tickUntil(MinecraftServer server, BooleanSupplier done) throws InterruptedException {
        // At most 2000 ticks with a 2 ms sleep each, so waiting gives up after at least about 4
        // seconds.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            server.tick(1);
            Thread.sleep(2);
        }
        // Checked once more so a condition met on the last tick still passes.
        if (!done.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    public static boolean said(class_3222 player, String text) {
        // A substring match on any line ever received, so an earlier message also counts.
        return player.lines().stream().anyMatch(l -> l.contains(text));
    }

    public static int count(class_3222 player, class_1792 item) {
        int n = 0;
        // Counts every inventory slot and sums stack sizes, so 3 + 64 of one item gives 67.
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            if (player.method_31548().method_5438(i).method_31574(item)) n += player.method_31548().method_5438(i).method_7947();
        }
        return n;
    }
}
