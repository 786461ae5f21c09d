package com.example.clocktowerlevels.game;

import com.example.clocktowerlevels.ClocktowerLevelsMod;
import com.example.clocktowerlevels.data.PlayerData;
import com.example.clocktowerlevels.data.PlayerDataState;
import com.example.clocktowerlevels.feedback.XpGrant;
import com.example.clocktowerlevels.xp.XpManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Public API for emitting game-state events that affect persistent
 * progression. All state access happens on the server thread via
 * {@link MinecraftServer#execute(Runnable)}, so callers may invoke these
 * from any thread.
 *
 * <p>Three entry points:
 * <ul>
 *   <li>{@link #onPlayerParticipate} — +1 gamesPlayed</li>
 *   <li>{@link #onPlayerWin} — +1 wins</li>
 *   <li>{@link #onGameEnd} — bulk settle every player in one server-thread
 *       hop. Always grants +25 XP to participants, +50 XP to winners.</li>
 * </ul>
 */
public final class GameEvents {

    /**
     * All entry points reject null server or uuid on the calling thread, before anything is
     * queued.
     */
    private GameEvents() {}

    /** Record a "played one round" stat for {@code uuid}. */
    public static void onPlayerParticipate(MinecraftServer server, UUID uuid) {
        Objects.requireNonNull(server, "server");
        Objects.requireNonNull(uuid, "uuid");
        server.execute(() -> {
            PlayerDataState state = PlayerDataState.get(server);
            PlayerData data = state.getOrCreate(uuid);
            data.incrementGamesPlayed();
            // Marks the persisted state dirty so the increment is saved.
            state.method_80();
            ClocktowerLevelsMod.LOGGER.debug("[{}] participation recorded for {} (total={})",
                "clocktower_levels", uuid, data.getGamesPlayed());
        });
    }

    /** Record a "won a round" stat for {@code uuid}. */
    public static void onPlayerWin(MinecraftServer server, UUID uuid) {
        Objects.requireNonNull(server, "server");
        Objects.requireNonNull(uuid, "uuid");
        server.execute(() -> {
            PlayerDataState state = PlayerDataState.get(server);
            PlayerData data = state.getOrCreate(uuid);
            data.incrementWins();
            state.method_80();
            ClocktowerLevelsMod.LOGGER.debug("[{}] win recorded for {} (total={})",
                "clocktower_levels", uuid, data.getWins());
        });
    }

    /**
     * Settle an entire game in a single server-thread hop. For each
     * participant we always increment {@code gamesPlayed}; winners
     * additionally get {@code wins} incremented and 150g, everyone else
     * 50g. The persisted state is then marked dirty once.
     *
     * <p>Players present in {@code winners} but NOT in {@code participants}
     * are logged with a warning and added to the participant set.
     */
    public static void onGameEnd(
        MinecraftServer server,
        Collection<UUID> participants,
        Collection<UUID> winners
    ) {
        Objects.requireNonNull(server, "server");
        Objects.requireNonNull(participants, "participants");
        Objects.requireNonNull(winners, "winners");
        // Copies into sets, so duplicate UUIDs in either collection are counted once and the
        // caller's collections can change after this returns.
        Set<UUID> participantSet = new HashSet<>(participants);
        Set<UUID> winnerSet = new HashSet<>(winners);

        // Winners missing from participants are added so they still get gamesPlayed, gold and XP;
        // the warning flags the caller's inconsistent input.
        Set<UUID> orphanWinners = new HashSet<>(winnerSet);
        orphanWinners.removeAll(participantSet);
        if (!orphanWinners.isEmpty()) {
            ClocktowerLevelsMod.LOGGER.warn(
                "[{}] onGameEnd: {} winner UUID(s) not in participants — adding them: {}",
                "clocktower_levels", orphanWinners.size(), orphanWinners);
            participantSet.addAll(orphanWinners);
        }

        // Everything below runs as one server-thread task, so no player's stats are seen
        // half-settled.
        server.execute(() -> {
            PlayerDataState state = PlayerDataState.get(server);
            for (UUID uuid : participantSet) {
                PlayerData data = state.getOrCreate(uuid);
                boolean won = winnerSet.contains(uuid);
                data.incrementGamesPlayed();
                if (won) {
                    data.incrementWins();
                }
                // Gold is 150 for a winner and 50 otherwise.
                int gold = won ? 150 : 50;
                data.addGold(gold);

                // Offline players still get their stats and gold; only the chat line depends on
                // being online.
                class_3222 online = server.method_3760().method_14602(uuid);
                if (online != null) {
                    online.method_7353(class_2561.method_43470("+" + gold + "g").method_27692(class_124.field_1065)
                        .method_10852(class_2561.method_43470(won ? " — Win" : " — Played").method_27692(class_124.field_1080)), false);
                }
            }
            // Dirty is marked once after the stat loop, not per player.
            state.method_80();

            // One grant() call per player covering all of their XP grants.
            for (UUID uuid : participantSet) {
                // Every participant gets 25 XP and a winner another 50, so a winner receives 75 XP
                // in one grant call.
                List<XpGrant> grants = new ArrayList<>(2);
                grants.add(new XpGrant(25L, "Participated"));
                if (winnerSet.contains(uuid)) {
                    grants.add(new XpGrant(50L, "Win"));
                }
                XpManager.grant(server, uuid, grants);
            }

            ClocktowerLevelsMod.LOGGER.info(
                "[{}] game settled: {} participant(s), {} winner(s)",
                "clocktower_levels", participantSet.size(), winnerSet.size());
        });
    }

    /**
     * Convenience overload for callers that have no winners. Equivalent
     * to passing {@link Collections#emptySet()} as the second argument.
     */
    public static void onGameEndNoWinners(MinecraftServer server, Collection<UUID> participants) {
        // With no winners every participant gets 50g and 25 XP and no wins are recorded.
        onGameEnd(server, participants, Collections.emptySet());
    }
}
