package com.example.clocktowerlevels.achievements;

import com.example.clocktowerlevels.data.PlayerDataState;
import com.example.clocktowerlevels.integration.LuckPermsPermissionBridge;

import java.util.Map;
import java.util.Set;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** The title a player's achievements give, kept in LuckPerms meta. */
public final class TitleManager {
    /** Titles by achievement id. */
    private static final Map<String, String> TITLES = Map.of("storyteller", "Storyteller");

    private TitleManager() {}

    /**
     * Returns the title of the first held achievement found in TITLES, or "" when none of them has
     * one.
     */
    public static String titleFor(Set<String> achievements) {
        for (Map.Entry<String, String> e : TITLES.entrySet()) {
            if (achievements.contains(e.getKey())) return e.getValue();
        }
        return "";
    }

    public static void resync(MinecraftServer server, class_3222 player) {
        // Reads the saved set, so call this after the set changes. getOrCreate may add a record
        // for a player not seen before.
        Set<String> achievements = PlayerDataState.get(server).getOrCreate(player.method_5667()).getAchievements();
        LuckPermsPermissionBridge.setMeta(player, "clocktower_title", titleFor(achievements));
    }
}
