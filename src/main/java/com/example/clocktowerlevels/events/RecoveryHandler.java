package com.example.clocktowerlevels.events;

import com.example.clocktowerlevels.ClocktowerLevelsMod;
import com.example.clocktowerlevels.feedback.DelayedTasks;
import com.example.clocktowerlevels.game.flow.FlowOrchestrator;
import com.example.clocktowerlevels.game.flow.GamePhase;
import com.example.clocktowerlevels.game.flow.GameState;
import com.example.clocktowerlevels.game.flow.RecoveryState;
import com.example.clocktowerlevels.game.maps.BotcMap;
import com.example.clocktowerlevels.game.maps.MapSpawnState;

import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_124;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * Hooks:
 * <ol>
 *   <li>{@link ServerLifecycleEvents#SERVER_STARTED} — used for
 *       RecoveryState reconciliation, resetting the in-memory GameState
 *       and scheduling persisted pending wipes.</li>
 *   <li>{@link #onPlayerJoin} — called from
 *       {@link PlayerConnectionHandler}
 *       on the JOIN event. Returns the player to the lobby if they join
 *       inside a BOTC dimension during the LOBBY phase.</li>
 * </ol>
 */
public final class RecoveryHandler {

    private RecoveryHandler() {}

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(RecoveryHandler::onServerStarted);
        ClocktowerLevelsMod.LOGGER.info("[{}] RecoveryHandler registered", "clocktower_levels");
    }

    /**
     * Order matters: persisted state is reconciled first, then the in-memory game is forced back
     * to LOBBY, and only then are leftover wipes scheduled.
     */
    private static void onServerStarted(MinecraftServer server) {
        RecoveryState recovery = RecoveryState.get(server);

        // Step 1: reconcile persisted recovery state.
        boolean recovered = recovery.reconcileOnStartup();

        // Step 2: explicit reset of in-memory GameState to LOBBY.
        GameState gs = GameState.get();
        // Memory never survives a restart, so phase, map and votes are reset even when nothing was
        // recovered.
        gs.setPhase(server, GamePhase.LOBBY);
        gs.setCurrentMap(null);
        gs.clearVotes();

        // Step 3: schedule any pending wipes left over from a previous run.
        Set<String> pending = recovery.getPendingWipes();
        // With no pending wipes the method returns early; the completion line is logged only when
        // reconciliation reported recovering something.
        if (pending.isEmpty()) {
            if (recovered) {
                ClocktowerLevelsMod.LOGGER.info("[{}] startup recovery complete: state reset, no wipes pending",
                    "clocktower_levels");
            }
            return;
        }
        ClocktowerLevelsMod.LOGGER.info("[{}] startup: {} pending dimension wipe(s) — running",
            "clocktower_levels", pending.size());
        // Unknown map ids are removed from the persisted set so they are not retried on every
        // start; known ids stay pending until the wipe itself handles them.
        for (String mapId : pending) {
            BotcMap m = BotcMap.byId(mapId);
            if (m == null) {
                ClocktowerLevelsMod.LOGGER.warn("[{}] pending wipe references unknown map id '{}' — dropping",
                    "clocktower_levels", mapId);
                recovery.removePendingWipe(mapId);
                continue;
            }
            // 60 ticks of delay before the wipe runs.
            DelayedTasks.runAfter(60, () -> FlowOrchestrator.performWipe(server, m));
        }
    }

    /**
     * Called from the JOIN event handler.
     *
     * <p>Trigger: game phase is LOBBY but the player is still in a BOTC
     * dimension. Move them to the lobby in adventure mode, wipe the
     * inventory and give the book.
     */
    public static void onPlayerJoin(MinecraftServer server, class_3222 player) {
        // Only the LOBBY phase is handled; during a running game players rejoining a BOTC
        // dimension are left where they are.
        GamePhase phase = GameState.get().phase();
        if (phase != GamePhase.LOBBY) return;

        class_3218 cur = player.method_51469();
        class_3218 lobby = server.method_30002();
        // Compared by reference to the overworld instance, so a player already in the lobby world
        // is skipped.
        if (cur == lobby) return;

        class_5321<class_1937> curKey = cur.method_27983();
        boolean wasInBotc = false;
        // Only dimensions belonging to a known BotcMap trigger the return; other non-lobby
        // dimensions are left alone.
        for (BotcMap m : BotcMap.all()) {
            if (m.worldKey.equals(curKey)) { wasInBotc = true; break; }
        }
        if (!wasInBotc) return;

        ClocktowerLevelsMod.LOGGER.info("[{}] player {} joined in non-lobby dimension {} during LOBBY phase — returning to lobby",
            "clocktower_levels", player.method_7334().getName(),
            curKey.method_29177());

        // Teleport, game-mode change and inventory wipe are queued as a separate task rather than
        // run inside the join callback.
        server.execute(() -> {
            class_243 lobbyPos = MapSpawnState.resolveLobbyPos(server);
            float lobbyYaw = MapSpawnState.resolveLobbyYaw(server);
            player.method_48105(lobby, lobbyPos.field_1352, lobbyPos.field_1351, lobbyPos.field_1350,
                Set.of(), lobbyYaw, 0f, false);
            // Adventure mode keeps returning players from breaking or placing blocks in the lobby.
            player.method_7336(class_1934.field_9216);
            FlowOrchestrator.wipeInventoryAndGiveBook(player);
            player.method_7353(class_2561.method_43470(
                "Welcome back! The previous game ended while the server was down — returning you to the lobby.")
                .method_27692(class_124.field_1054), false);
        });
    }
}
