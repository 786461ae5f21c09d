package com.example.clocktowerlevels.dream.arena;

import com.example.clocktowerlevels.dream.DreamTeleportManager;
import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Keeps the running Gladiator Challenge runs by player and ends them when the night or the game changes. */
public final class NightmareArenaManager {
    /** Players with a Gladiator Challenge run going. */
    private static final Set<UUID> RUNS = new HashSet<>();

    private NightmareArenaManager() {}

    public static void register() {
        // A run only lasts while its player is online and in the dream.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (UUID id : List.copyOf(RUNS)) {
                class_3222 player = server.method_3760().method_14602(id);
                if (player == null) RUNS.remove(id);
                else if (!DreamTeleportManager.isInDream(player)) stopActiveRun(player, "Left the dream", true);
            }
        });
    }

    public static boolean stopActiveRun(class_3222 player, String reason, boolean notify) {
        if (!RUNS.remove(player.method_5667())) return false;
        ClocktowerLevelsNetworking.clearDreamTrialHud(player);
        if (notify) {
            player.method_7353(class_2561.method_43470("Gladiator Challenge ended: " + reason).method_27692(class_124.field_1065), false);
        }
        return true;
    }

    public static void onDreamNightEnded(MinecraftServer server) {
        stopAll(server, "The night is over");
    }

    public static void onBotcGameStarting(MinecraftServer server) {
        stopAll(server, "A game is starting");
    }

    public static void onBotcGameEnding(MinecraftServer server) {
        stopAll(server, "The game is over");
    }

    private static void stopAll(MinecraftServer server, String reason) {
        for (UUID id : List.copyOf(RUNS)) {
            class_3222 player = server.method_3760().method_14602(id);
            if (player == null) RUNS.remove(id);
            else stopActiveRun(player, reason, true);
        }
    }
}
