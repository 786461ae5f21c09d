/*
 * On each play-connection join, the PlayerData for the value of method_5667 is fetched or created,
 * and LuckPerms-derived XP state and titles are resynced at once. The remaining work is queued
 * with server.execute. That queued task pushes the XP bar, grants "storyteller" when either
 * permission is held, runs RecoveryHandler's join check, clears the phase sign during LOBBY,
 * refreshes the achievements book and sends one chat line with the unlocked count. Both stages
 * share the same captured PlayerData instance.
 */
package com.example.clocktowerlevels.events;

import com.example.clocktowerlevels.ClocktowerLevelsMod;
import com.example.clocktowerlevels.achievements.AchievementsManager;
import com.example.clocktowerlevels.achievements.TitleManager;
import com.example.clocktowerlevels.book.AchievementsBook;
import com.example.clocktowerlevels.data.PlayerData;
import com.example.clocktowerlevels.data.PlayerDataState;
import com.example.clocktowerlevels.feedback.PlayerFeedback;
import com.example.clocktowerlevels.game.flow.GamePhase;
import com.example.clocktowerlevels.game.flow.GameState;
import com.example.clocktowerlevels.integration.LuckPermsPermissionBridge;
import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking;
import com.example.clocktowerlevels.xp.XpManager;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Join hook: resyncs LuckPerms and titles right away, then on a later
 * server task re-pushes the XP bar, grants the storyteller achievement
 * where the permissions allow it, runs recovery, refreshes the
 * achievements book and prints a short achievements hint.
 */
public final class PlayerConnectionHandler {

    private PlayerConnectionHandler() {}

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 p = handler.field_14140;
            // With no field_14140 on the handler, the join is ignored: no data is created and
            // nothing is scheduled.
            if (p == null) return;
            PlayerData data = PlayerDataState.get(server).getOrCreate(p.method_5667());

            XpManager.resyncLuckPerms(server, p);
            TitleManager.resync(server, p);
            // Everything below runs as a later server task, not inside the JOIN callback itself.
            server.execute(() -> {
                PlayerFeedback.syncXpBar(p, data);
                // Holding either permission is enough for the grant.
                if (LuckPermsPermissionBridge.has(p, "clocktower_levels.command.clevel")
                        || LuckPermsPermissionBridge.has(p, "clocktower_levels.storyteller")) {
                    AchievementsManager.grantAchievementIfMissing(server, p.method_5667(), p.method_7334().getName(), "storyteller");
                }

                // In LOBBY phase, RecoveryHandler may queue its own task, which teleports, wipes
                // the inventory and gives the book. That task therefore runs after this task's
                // book refresh below.
                RecoveryHandler.onPlayerJoin(server, p);
                if (GameState.get().phase() == GamePhase.LOBBY) {
                    ClocktowerLevelsNetworking.sendPhaseSign(p, "clear", 0);
                }

                // Make sure the achievements book is in the inventory.
                AchievementsBook.giveOrRefresh(p);

                // Single chat line with the unlocked count and how to open the book.
                int unlocked = data.getAchievements().size();
                p.method_7353(class_2561.method_43470("Achievements: ").method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43470(unlocked + " unlocked").method_27692(class_124.field_1065))
                        .method_10852(class_2561.method_43470(" — open the book in your inventory, or type ")
                                .method_27692(class_124.field_1080))
                        .method_10852(class_2561.method_43470("/achievements").method_27692(class_124.field_1075))
                        .method_10852(class_2561.method_43470(".").method_27692(class_124.field_1080)), false);
            });

            // This log runs right after the task is queued, before the task body, so it shows data
            // as it stood at join time.
            ClocktowerLevelsMod.LOGGER.debug("[{}] join hook: {} -> {}",
                    "clocktower_levels", p.method_7334().getName(), data);
        });
    }
}
