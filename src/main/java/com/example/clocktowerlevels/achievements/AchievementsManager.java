package com.example.clocktowerlevels.achievements;

import com.example.clocktowerlevels.ClocktowerLevelsMod;
import com.example.clocktowerlevels.book.AchievementsBook;
import com.example.clocktowerlevels.data.PlayerData;
import com.example.clocktowerlevels.data.PlayerDataState;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class AchievementsManager {
    /** Display names by achievement id; an id without one is shown as it is. */
    private static final Map<String, String> NAMES = Map.of("storyteller", "Storyteller");

    private AchievementsManager() {}

    /**
     * Ids with no entry in NAMES come back unchanged, so "foo" displays as "foo".
     */
    public static String displayName(String id) {
        return NAMES.getOrDefault(id, id);
    }

    /** Adds the achievement once; returns whether it was new. */
    public static boolean grantAchievementIfMissing(MinecraftServer server, UUID uuid, String playerName, String id) {
        PlayerDataState state = PlayerDataState.get(server);
        PlayerData data = state.getOrCreate(uuid);
        // The set only grows. A repeat grant returns false before anything is saved or shown.
        if (!data.getAchievements().add(id)) return false;
        state.method_80();
        ClocktowerLevelsMod.LOGGER.info("[{}] achievement {} granted to {}", "clocktower_levels", id, playerName);

        // When no online player matches, the grant is still saved and only the chat line, book and
        // title refresh are skipped.
        class_3222 player = server.method_3760().method_14602(uuid);
        if (player != null) {
            player.method_7353(class_2561.method_43470("Achievement unlocked: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(displayName(id)).method_27695(class_124.field_1065, class_124.field_1067)), false);
            AchievementsBook.giveOrRefresh(player);
            TitleManager.resync(server, player);
        }
        return true;
    }
}
