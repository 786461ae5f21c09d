package com.example.clocktowerlevels.game.flow;

import com.example.clocktowerlevels.ClocktowerLevelsMod;
import com.example.clocktowerlevels.achievements.TitleManager;
import com.example.clocktowerlevels.book.AchievementsBook;
import com.example.clocktowerlevels.dream.DreamSleepController;
import com.example.clocktowerlevels.dream.arena.NightmareArenaManager;
import com.example.clocktowerlevels.dream.trial.DreamTrialLeaderboard;
import com.example.clocktowerlevels.feedback.DelayedTasks;
import com.example.clocktowerlevels.game.maps.BotcMap;
import com.example.clocktowerlevels.game.maps.MapResetter;
import com.example.clocktowerlevels.game.maps.MapSpawnState;
import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.server.MinecraftServer;

/**
 * Drives the voting → playing → postgame → lobby transitions. Runs off
 * server ticks and phase-specific actions; votes arrive through
 * {@link #recordVote}.
 *
 * <p>Phases:
 * <ul>
 *   <li>{@link GamePhase#LOBBY}     — players in lobby</li>
 *   <li>{@link GamePhase#VOTING}    — 30 second countdown</li>
 *   <li>{@link GamePhase#PLAYING}   — match in progress</li>
 *   <li>{@link GamePhase#POSTGAME}  — 5 minute window, then lobby</li>
 * </ul>
 */
public final class FlowOrchestrator {
    private FlowOrchestrator() {}

    /** How often, in ticks, we poll phase-end times. */
    private static final int POLL_INTERVAL_TICKS = 20;

    private static int tickCounter = 0;

    /** Register tick hooks. Call once in onInitialize. */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The tick hook runs every server tick but only does work once per 20 ticks, so
            // phase-end checks and countdowns are evaluated about once a second. Any state set
            // between polls waits up to 19 ticks to be seen.
            if (++tickCounter < POLL_INTERVAL_TICKS) return;
            tickCounter = 0;

            // Only VOTING and POSTGAME have timers; PLAYING and LOBBY set the end tick to 0 and
            // are left alone here.
            var state = GameState.get();
            long remaining = state.ticksRemainingInPhase(server);
            switch (state.phase()) {
                case VOTING -> {
                    // Voting closes only when the remaining ticks read exactly 0, so this depends
                    // on ticksRemainingInPhase reporting 0 once the end tick has passed rather
                    // than a negative value.
                    if (remaining == 0) finishVoting(server);
                    else maybeBroadcastVoteCountdown(server, remaining);
                }
                case POSTGAME -> {
                    if (remaining == 0) returnToLobby(server);
                    else maybeBroadcastPostgameCountdown(server, remaining);
                }
                default -> { }
            }
        });
    }

    // -------------------------------------------------------------------------
    // Vote
    // -------------------------------------------------------------------------

    /** Open the map vote. Only allowed from the lobby. */
    public static void startVote(MinecraftServer server) {
        // Refresh the dream-trial leaderboard before the vote opens.
        try {
            // Runs before the phase check, so the leaderboard is refreshed even when the vote is
            // then refused. Any failure, including errors, is swallowed.
            DreamTrialLeaderboard.snapshotAndRefresh(server);
        } catch (Throwable t) {
            // Best-effort — never block a vote over a data hiccup.
        }
        GameState state = GameState.get();
        if (state.phase() != GamePhase.LOBBY) {
            broadcast(server, class_2561
                .method_43470("Can't start vote: game is in phase " + state.phase())
                .method_27692(class_124.field_1061));
            return;
        }
        state.clearVotes();
        state.setPhase(server, GamePhase.VOTING);
        // 600 ticks is 30 seconds at 20 ticks per second, which matches the "30 seconds." text
        // broadcast below. Change both together.
        state.setPhaseEndTick(server.method_30002().method_8510() + 600L);

        // Give every online player a Map Vote book.
        MapVoteBook.giveToAll(server);

        var msg = class_2561.method_43470("═══ ")
            .method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470("MAP VOTE OPEN")
                .method_27695(class_124.field_1065, class_124.field_1067))
            .method_10852(class_2561.method_43470(" ═══")
                .method_27692(class_124.field_1080));
        broadcast(server, msg);
        broadcast(server, class_2561
            .method_43470("Open the Map Vote book and click your choice. ")
            .method_27692(class_124.field_1080)
            .method_10852(class_2561
                .method_43470("30 seconds.")
                .method_27692(class_124.field_1054)));
    }

    /** Cast or change a vote. Ignored unless currently in VOTING phase.
     *  Returns true if the vote was recorded. */
    public static boolean recordVote(MinecraftServer server,
                                     class_3222 player,
                                     String mapId) {
        GameState state = GameState.get();
        if (state.phase() != GamePhase.VOTING) return false;
        BotcMap m = BotcMap.byId(mapId);
        // Unknown map ids are rejected without any feedback, and the player's earlier vote, if
        // any, is kept.
        if (m == null) return false;
        // Looked up before recording so the feedback can say "cast" for a first vote and "changed"
        // for a repeat. The same player voting again replaces their earlier choice.
        boolean wasNew = !state.hasVoted(player.method_5667());
        state.recordVote(player.method_5667(), mapId);
        // Feedback to the voter so they know we heard them.
        player.method_7353(class_2561
            .method_43470(wasNew ? "Vote cast: " : "Vote changed to: ")
            .method_27692(class_124.field_1060)
            .method_10852(class_2561.method_43470(m.displayName)
                .method_27692(class_124.field_1065)),
            false);
        return true;
    }

    /**
     * Holds the last second announced in the vote countdown, so the one-second poll cannot repeat
     * a line. Reset to -1 whenever the game returns to the lobby.
     */
    private static long lastCountdownAnnounced = -1;

    private static void maybeBroadcastVoteCountdown(MinecraftServer server, long remainingTicks) {
        // Integer division, so 219 remaining ticks reads as 10 seconds. Because polling is once a
        // second, each announced value is normally seen once, and the guard below covers any
        // repeat.
        long secondsLeft = remainingTicks / 20;
        // Announce at 10, 5, 3, 2, 1 seconds remaining.
        if (secondsLeft != 10 && secondsLeft != 5 && secondsLeft != 3
            && secondsLeft != 2 && secondsLeft != 1) return;
        if (lastCountdownAnnounced == secondsLeft) return;
        lastCountdownAnnounced = secondsLeft;
        broadcast(server, class_2561
            .method_43470("Vote closing in " + secondsLeft + "s")
            .method_27692(class_124.field_1054));
    }

    private static void finishVoting(MinecraftServer server) {
        GameState state = GameState.get();
        // The end tick is cleared before anything else so the next poll does not see VOTING with 0
        // remaining and finish the vote twice. finishStartGame sets PLAYING again.
        state.setPhaseEndTick(0L);
        state.setPhase(server, GamePhase.PLAYING);

        Map<String, Integer> tally = state.tally();
        BotcMap winner = pickWinner(tally);
        if (winner == null) {
            // No votes at all \u2014 default to Mansion.
            broadcast(server, class_2561
                .method_43470("No votes cast \u2014 defaulting to Mansion.")
                .method_27692(class_124.field_1054));
            // The fallback assumes a map with id "mansion" exists. If byId returned null here,
            // winner.displayName below would throw.
            winner = BotcMap.byId("mansion");
        }

        var msg = class_2561.method_43470("\u2550\u2550\u2550 ")
            .method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470("WINNER: ")
                .method_27695(class_124.field_1065, class_124.field_1067))
            .method_10852(class_2561.method_43470(winner.displayName)
                .method_27695(class_124.field_1054, class_124.field_1067))
            .method_10852(class_2561.method_43470(" \u2550\u2550\u2550")
                .method_27692(class_124.field_1080));
        broadcast(server, msg);
        announceTally(server, tally);

        // Take the Map Vote book back from everyone now that the vote is closed.
        MapVoteBook.removeFromAll(server);

        startGame(server, winner);
    }

    /**
     * Walks maps in BotcMap.all() order and only replaces on a strictly higher count, so a tie
     * goes to the map listed first. Votes for ids not in that list are never counted.
     */
    private static BotcMap pickWinner(Map<String, Integer> tally) {
        BotcMap best = null;
        int bestCount = -1;
        for (BotcMap m : BotcMap.all()) {
            int votes = tally.getOrDefault(m.id, 0);
            if (votes > bestCount) { best = m; bestCount = votes; }
        }
        // bestCount > 0 means at least one vote cast.
        return bestCount > 0 ? best : null;
    }

    /** Per-map vote count — helps spectators sanity-check the result. */
    private static void announceTally(MinecraftServer server, Map<String, Integer> tally) {
        for (BotcMap m : BotcMap.all()) {
            int votes = tally.getOrDefault(m.id, 0);
            broadcast(server, class_2561
                .method_43470("  " + m.displayName + ": ")
                .method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(votes + " vote"
                    + (votes == 1 ? "" : "s"))
                    .method_27692(votes > 0
                        ? class_124.field_1054
                        : class_124.field_1063)));
        }
    }

    // -------------------------------------------------------------------------
    // Playing
    // -------------------------------------------------------------------------

    /** Start the game on {@code map}: wipe it first if dirty, then teleport everyone in. */
    public static void startGame(MinecraftServer server,
                                 BotcMap map) {
        // Let the Nightmare arena tidy up before anyone is moved.
        NightmareArenaManager.onBotcGameStarting(server);
        // Refresh the dream-trial leaderboard; best-effort.
        try {
            DreamTrialLeaderboard.snapshotAndRefresh(server);
        } catch (Throwable t) { /* best-effort */ }

        // Resolve by the map's declared dimension.
        class_3218 targetWorld =
            server.method_3847(map.worldKey);
        // An unloaded dimension aborts the start. If finishVoting has already set the phase to
        // PLAYING with no current map, the phase goes back to LOBBY so a new vote can open.
        if (targetWorld == null) {
            unstickAbortedStart(server);
            broadcast(server, class_2561
                .method_43470("ERROR: dimension "
                    + map.worldKey.method_29177() + " is not loaded. Make sure "
                    + "the datapack is enabled and restart.")
                .method_27692(class_124.field_1061));
            ClocktowerLevelsMod.LOGGER
                .error("[{}] startGame: world {} is null — datapack not loaded?",
                    "clocktower_levels",
                    map.worldKey.method_29177());
            return;
        }

        // Wipe the dimension first if it was marked dirty by a prior match.
        RecoveryState recovery =
            RecoveryState.get(server);
        // A map stays dirty from the end of one match until a wipe reports success. Players inside
        // it are moved out before the reset touches its chunks.
        if (recovery.hasPendingWipe(map.id)) {
            // Move anyone still standing in this dimension out first.
            evacuateDimensionToLobby(server, targetWorld);

            broadcast(server, class_2561
                .method_43470("Restoring ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(map.displayName)
                    .method_27692(class_124.field_1065))
                .method_10852(class_2561.method_43470(" from pristine template\u2026")
                    .method_27692(class_124.field_1080)));
            ClocktowerLevelsMod.LOGGER
                .info("[{}] startGame: wiping dirty dimension {} before teleporting in",
                    "clocktower_levels", map.id);
            // The reset starts one second (20 ticks) after the evacuation and completes
            // asynchronously. Its result is handed back to the server thread with server.execute
            // before any game state is touched.
            DelayedTasks.runAfter(20,
                () -> MapResetter
                    .resetDimension(server, map)
                    .thenAccept(ok -> server.execute(() -> {
                        if (ok) {
                            // The pending flag is dropped only on success. A failed wipe keeps the
                            // map queued, yet the match still starts on it.
                            recovery.removePendingWipe(map.id);
                        } else {
                            // The game still proceeds if the wipe failed, with a warning.
                            broadcast(server, class_2561
                                .method_43470("WARNING: dimension wipe failed. Map may not "
                                    + "be clean. Check server console.")
                                .method_27692(class_124.field_1061));
                            ClocktowerLevelsMod.LOGGER
                                .warn("[{}] pre-startGame wipe of {} failed; starting anyway",
                                    "clocktower_levels", map.id);
                        }
                        // Re-resolve the world after the async wipe.
                        finishStartGame(server, map, server.method_3847(map.worldKey));
                    })));
        } else {
            finishStartGame(server, map, targetWorld);
        }
    }

    /** An aborted start that finishVoting left in PLAYING with no current map goes back to LOBBY. */
    private static void unstickAbortedStart(MinecraftServer server) {
        GameState state = GameState.get();
        if (state.phase() == GamePhase.PLAYING && state.currentMap() == null) state.setPhase(server, GamePhase.LOBBY);
    }

    /**
     * Send every online player in {@code dim} back to the lobby spawn and
     * reset their inventory, before the dimension is wiped.
     */
    private static void evacuateDimensionToLobby(MinecraftServer server,
                                                 class_3218 dim) {
        class_3218 lobby = server.method_30002();
        class_243 pos = MapSpawnState.resolveLobbyPos(server);
        float yaw = MapSpawnState.resolveLobbyYaw(server);
        int kicked = 0;
        for (class_3222 p : server.method_3760().method_14571()) {
            // Compared by reference against the world object being wiped. Players in other
            // dimensions are not moved or cleared.
            if (p.method_51469() == dim) {
                // Lands at the lobby spawn with pitch 0 and no relative-movement flags, so the
                // coordinates are absolute.
                p.method_48105(lobby, pos.field_1352, pos.field_1351, pos.field_1350, Set.of(), yaw, 0f, false);
                wipeInventoryAndGiveBook(p);
                kicked++;
            }
        }
        if (kicked > 0) {
            ClocktowerLevelsMod.LOGGER.info("[{}] evacuated {} player(s) from {} before wipe",
                "clocktower_levels", kicked,
                dim.method_27983().method_29177());
        }
    }

    /**
     * Clear the player's clock role state and entire inventory, then hand
     * them a fresh book.
     */
    public static void wipeInventoryAndGiveBook(class_3222 player) {
        // Roles may keep state outside the inventory, so clear that first.
        clearClockRoleState(player);

        // Clear main inventory, armor and offhand.
        class_1661 inv = player.method_31548();
        // Main, armor and offhand lists are cleared directly, without per-slot change events. The
        // screen-handler sync further down pushes the result to the client.
        inv.field_7547.clear(); // main
        inv.field_7548.clear(); // armor
        inv.field_7544.clear(); // offhand
        // Reset cursor stack too (in case something was held).
        player.field_7512.method_34254(class_1799.field_8037);

        // Run the vanilla /clear command as a safety net.
        try {
            MinecraftServer s = player.method_5682();
            if (s != null) {
                // This runs vanilla /clear at permission level 4 with output suppressed, targeting
                // the player by name. A failure is only logged, because the direct clears above
                // already emptied the inventory.
                s.method_3734().method_44252(
                    s.method_3739().method_9232(player)
                        .method_9208(player.method_19538())
                        .method_9227(player.method_51469())
                        .method_9217()
                        .method_9206(4),
                    "clear " + player.method_5477().getString());
            }
        } catch (Throwable t) {
            ClocktowerLevelsMod.LOGGER.warn(
                "[{}] /clear fallback failed for {}: {}",
                "clocktower_levels",
                player.method_5477().getString(), t.toString());
        }

        // Sync the emptied inventory to the client.
        player.field_7498.method_7623();

        // Hand the book back.
        AchievementsBook.giveOrRefresh(player);

        ClocktowerLevelsMod.LOGGER.info(
            "[{}] wiped inventory and re-issued book for {}",
            "clocktower_levels",
            player.method_5477().getString());
    }

    /**
     * Undo what a clock role grafted onto a player: socialspy, cosmetic pet
     * suppression, and the datapack-side role state.
     */
    public static void clearClockRoleState(class_3222 player) {
        MinecraftServer server = player.method_5682();
        // Players with no server, such as those not yet attached, are skipped entirely, including
        // the pet and datapack cleanup.
        if (server == null) return;

        // Turn socialspy off for anyone still tagged with it.
        if (player.method_5752().contains("clock.socialspy-on")) {
            runSilentAs(player, "socialspy none");
            runSilentAs(player, "tag @s remove clock.socialspy-on");
        }
        // Release any cosmetic pets suppressed during the night. No-op without compat.
        setCosmeticPetsSuppressed(server, player.method_5667(), false);

        // The datapack function and the title resync share one try, so an exception in the
        // function also skips the resync.
        try {
            // Run the datapack cleanup as the player, silenced.
            runSilentAs(player, "function clock:clear-clock-role-state");
            // Resync titles after the reset.
            TitleManager.resync(server, player);
        } catch (Throwable t) {
            ClocktowerLevelsMod.LOGGER.warn(
                "[{}] clear-clock-role-state failed for {}: {}",
                "clocktower_levels",
                player.method_5477().getString(), t.toString());
        }
    }

    /** Run a command silenced (no output spam) with elevated permission level 4,
     *  as and at the player. */
    private static void runSilentAs(class_3222 player, String command) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        // Runs as the player, at their position and world, silenced and at level 4. An "@s"
        // selector in the command therefore resolves to that player.
        server.method_3734().method_44252(
            server.method_3739().method_9232(player)
                .method_9208(player.method_19538())
                .method_9227(player.method_51469())
                .method_9217()
                .method_9206(4),
            command);
    }

    /**
     * Tell clocktower_cosmetics whether to suppress this player's pets.
     * No-op when cosmetics isn't loaded, and reflective so
     * clocktower_levels compiles with no hard dep.
     */
    private static void setCosmeticPetsSuppressed(MinecraftServer server,
            UUID uuid, boolean suppressed) {
        if (server == null || uuid == null) return;
        try {
            // Checked before class loading so a missing cosmetics mod returns quietly.
            // ClassNotFoundException covers the case where the mod id is present but the API class
            // is not.
            if (!FabricLoader.getInstance()
                    .isModLoaded("clocktower_cosmetics")) return;
            Class<?> api = Class.forName(
                "com.example.clocktowercosmetics.api.ClocktowerCosmeticsApi");
            Method m = api.getMethod("setPetsSuppressed",
                MinecraftServer.class,
                UUID.class, boolean.class);
            // A static method is invoked with a null receiver. Any reflection or API failure is
            // logged, never thrown back to the caller.
            m.invoke(null, server, uuid, suppressed);
        } catch (ClassNotFoundException expected) {
            // cosmetics not loaded
        } catch (Throwable t) {
            ClocktowerLevelsMod.LOGGER.warn(
                "[{}] failed to unsuppress cosmetic pets on lobby return: {}",
                "clocktower_levels", t.toString());
        }
    }

    private static void finishStartGame(MinecraftServer server,
                                        BotcMap map,
                                        class_3218 targetWorld) {
        // Reached when the re-resolved world is gone after a wipe. The phase and map are left as
        // they were before this call, except that PLAYING with no current map goes back to LOBBY.
        if (targetWorld == null) {
            unstickAbortedStart(server);
            ClocktowerLevelsMod.LOGGER
                .error("[{}] finishStartGame: world disappeared after wipe — aborting",
                    "clocktower_levels");
            return;
        }

        GameState state = GameState.get();
        state.setCurrentMap(map);
        state.setPhase(server, GamePhase.PLAYING);
        // PLAYING has no timer; the game only leaves it through beginPostgame, forceReset or
        // returnToLobby.
        state.setPhaseEndTick(0L);   // no duration
        // Record the map being played in RecoveryState.
        RecoveryState.get(server).setActiveMap(map.id);

        var msg = class_2561
            .method_43470("Teleporting to ").method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470(map.displayName)
                .method_27692(class_124.field_1065))
            .method_10852(class_2561.method_43470("\u2026")
                .method_27692(class_124.field_1080));
        broadcast(server, msg);

        for (class_3222 p : server.method_3760().method_14571()) {
            // Every online player is teleported in, including anyone who did not vote.
            teleportToMap(p, targetWorld, map);
        }

        // Re-enable saving on the map a couple of seconds later.
        DelayedTasks.runAfter(40,
            () -> MapResetter.reEnableSaving(targetWorld));
    }

    private static void teleportToMap(class_3222 player,
                                      class_3218 dim,
                                      BotcMap map) {
        // Resolve the spawn position & yaw via MapSpawnState.
        class_243 pos = MapSpawnState.resolveSpawnPos(player.method_5682(), map);
        float yaw = MapSpawnState.resolveSpawnYaw(player.method_5682(), map);
        player.method_48105(dim, pos.field_1352, pos.field_1351, pos.field_1350, Set.of(), yaw, 0f, false);
        // Every teleported player is set to the same game mode, with no check of their previous
        // mode.
        player.method_7336(class_1934.field_9216);
    }

    // -------------------------------------------------------------------------
    // Postgame
    // -------------------------------------------------------------------------

    /** Move into discussion time: announce and start the return-to-lobby timer. */
    public static void beginPostgame(MinecraftServer server) {
        // Let the Nightmare arena tear down before the game ends.
        NightmareArenaManager.onBotcGameEnding(server);
        GameState state = GameState.get();
        state.setPhase(server, GamePhase.POSTGAME);
        // 6000 ticks is 5 minutes at 20 ticks per second.
        state.setPhaseEndTick(server.method_30002().method_8510() + 6000L);
        // Derives the minute count from the same constant: 6000 / 1200 = 5.
        long minutes = 6000L / (20L * 60L);
        var msg = class_2561.method_43470("═══ ")
            .method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470("DISCUSSION TIME")
                .method_27695(class_124.field_1075, class_124.field_1067))
            .method_10852(class_2561.method_43470(" ═══")
                .method_27692(class_124.field_1080));
        broadcast(server, msg);
        broadcast(server, class_2561
            .method_43470("Returning to lobby in " + minutes + " minutes. Storyteller can "
                + "/clevel lobby to return immediately.")
            .method_27692(class_124.field_1080));
    }

    /** Timer warning throttle. */
    private static final Map<Long, Boolean> POSTGAME_ANNOUNCEMENTS = new HashMap<>();

    private static void maybeBroadcastPostgameCountdown(MinecraftServer server, long remainingTicks) {
        long secondsLeft = remainingTicks / 20;
        // Announce at 60s / 30s / 10s remaining.
        if (secondsLeft == 60 || secondsLeft == 30 || secondsLeft == 10) {
            if (POSTGAME_ANNOUNCEMENTS.putIfAbsent(secondsLeft, true) == null) {
                broadcast(server, class_2561
                    .method_43470("Returning to lobby in " + secondsLeft + "s")
                    .method_27692(class_124.field_1075));
            }
        } else if (secondsLeft == 0) {
            // This clear rarely runs, because the tick hook sends a remaining value of 0 to
            // returnToLobby instead of here. The clears in returnToLobby and forceReset are the
            // ones that reset the throttle.
            POSTGAME_ANNOUNCEMENTS.clear();
        }
    }

    // -------------------------------------------------------------------------
    // Lobby return
    // -------------------------------------------------------------------------

    /**
     * Boot every player back to the lobby, reset their inventories, and — if
     * a map just finished — schedule an automatic wipe of that dimension so
     * the next teleport sees a fresh map.
     */
    public static void returnToLobby(MinecraftServer server) {
        // End the night's dream bookkeeping before resetting phase state.
        DreamSleepController.onNightEnded(server);

        GameState state = GameState.get();
        // The finished map is captured before the current map is nulled, because it is needed to
        // queue and schedule its wipe.
        BotcMap finishedMap = state.currentMap();
        state.setPhase(server, GamePhase.LOBBY);
        state.setPhaseEndTick(0L);
        state.setCurrentMap(null);
        POSTGAME_ANNOUNCEMENTS.clear();
        lastCountdownAnnounced = -1;

        // Clear the active-map marker and queue the finished map for a wipe;
        // the performWipe call below handles it in-process.
        RecoveryState recovery =
            RecoveryState.get(server);
        recovery.clearActiveMap();
        if (finishedMap != null) {
            // Queued before the wipe starts, so a crash or a failed reset leaves a record that
            // startGame will act on the next time the map is chosen.
            recovery.addPendingWipe(finishedMap.id);
        }

        class_3218 lobby = server.method_30002();
        class_243 lobbyPos = MapSpawnState.resolveLobbyPos(server);
        float lobbyYaw = MapSpawnState.resolveLobbyYaw(server);
        for (class_3222 p : server.method_3760().method_14571()) {
            // Clear the phase sign, then wipe the inventory so the
            // outgoing role's book + items are fully stripped.
            ClocktowerLevelsNetworking.sendPhaseSign(p, "clear", 0);
            // Players are moved out before their inventory is wiped, so the /clear inside the wipe
            // runs at the lobby position.
            p.method_48105(lobby, lobbyPos.field_1352, lobbyPos.field_1351, lobbyPos.field_1350, Set.of(), lobbyYaw, 0f, false);
            p.method_7336(class_1934.field_9216);
            wipeInventoryAndGiveBook(p);
        }
        // Refresh everyone's book again a second later.
        DelayedTasks.runAfter(20, () -> {
            for (class_3222 p : server.method_3760().method_14571()) {
                AchievementsBook.giveOrRefresh(p);
            }
        });

        broadcast(server, class_2561
            .method_43470("Back to the lobby! ").method_27692(class_124.field_1060)
            .method_10852(class_2561.method_43470("Storyteller, run ")
                .method_27692(class_124.field_1080))
            .method_10852(class_2561.method_43470("/newgame")
                .method_27692(class_124.field_1075))
            .method_10852(class_2561.method_43470(" to start the next match.")
                .method_27692(class_124.field_1080)));

        // Start the wipe of the finished map after a short delay.
        if (finishedMap != null) {
            // The wipe starts 40 ticks later, after the teleports above have moved players off the
            // map.
            DelayedTasks.runAfter(40,
                () -> performWipe(server, finishedMap));
        }
    }

    /**
     * Removes the map from the pending queue only on success. On failure the entry stays, and
     * startGame retries the wipe before the map is next played.
     */
    public static void performWipe(MinecraftServer server,
                                   BotcMap map) {
        ClocktowerLevelsMod.LOGGER.info("[{}] auto-resetting dimension {} after game",
            "clocktower_levels", map.id);
        MapResetter
            .resetDimension(server, map)
            .thenAccept(ok -> server.execute(() -> {
                if (ok) {
                    RecoveryState.get(server)
                        .removePendingWipe(map.id);
                    ClocktowerLevelsMod.LOGGER.info(
                        "[{}] wipe of {} cleared from pending queue",
                        "clocktower_levels", map.id);
                } else {
                    // Left in the pending queue for a retry.
                    ClocktowerLevelsMod.LOGGER.warn(
                        "[{}] wipe of {} failed \u2014 stays in pending queue for retry",
                        "clocktower_levels", map.id);
                }
            }));
    }

    /** Force the game state back to the lobby without moving players. */
    public static void forceReset(MinecraftServer server) {
        // End the night's dream bookkeeping first. No-op when no dream is active.
        DreamSleepController.onNightEnded(server);

        GameState state = GameState.get();
        BotcMap dirtyMap = state.currentMap();
        state.setPhase(server, GamePhase.LOBBY);
        state.setPhaseEndTick(0L);
        state.setCurrentMap(null);
        state.clearVotes();
        POSTGAME_ANNOUNCEMENTS.clear();
        lastCountdownAnnounced = -1;
        // Clear the phase sign for everyone.
        for (class_3222 p : server.method_3760().method_14571()) {
            ClocktowerLevelsNetworking.sendPhaseSign(p, "clear", 0);
        }

        // If we had a dirty map, queue it for a wipe.
        RecoveryState recovery =
            RecoveryState.get(server);
        // Unlike returnToLobby, players are not moved or cleared; the dirty map is only queued so
        // startGame wipes it before the next use.
        recovery.clearActiveMap();
        if (dirtyMap != null) {
            recovery.addPendingWipe(dirtyMap.id);
            ClocktowerLevelsMod.LOGGER.info(
                "[{}] forceReset: queued {} for wipe",
                "clocktower_levels", dirtyMap.id);
        }

        ClocktowerLevelsMod.LOGGER.info("[{}] forceReset: state cleared",
            "clocktower_levels");
    }

    // -------------------------------------------------------------------------
    // Shared helpers
    // -------------------------------------------------------------------------

    private static void broadcast(MinecraftServer server, class_2561 msg) {
        for (class_3222 p : server.method_3760().method_14571()) {
            p.method_7353(msg, false);
        }
    }

    private static void titleSplash(class_3222 player, class_2561 title,
                                    class_2561 subtitle) {
        // The title timings are in ticks: fade in 5, stay 40, fade out 10. They are sent before
        // the title and subtitle so those packets use these timings.
        player.field_13987.method_14364(
            new class_5905(5, 40, 10));
        player.field_13987.method_14364(
            new class_5904(title));
        player.field_13987.method_14364(
            new class_5903(subtitle));
    }
}
