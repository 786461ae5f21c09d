/*
 * Holds the match cycle's state in one process-wide instance reached through get: the phase, the
 * current map, a phase deadline in overworld game time, and each player's map vote. Nothing here
 * is saved. setPhase only logs and stores the new phase, so timers and votes are driven by
 * callers. tally turns the votes into counts per map id.
 */
package com.example.clocktowerlevels.game.flow;

import com.example.clocktowerlevels.ClocktowerLevelsMod;
import com.example.clocktowerlevels.game.maps.BotcMap;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** In-memory state of the match cycle: phase, current map, phase timer and votes. */
public final class GameState {
    private static final GameState INSTANCE = new GameState();

    private GamePhase phase = GamePhase.LOBBY;
    private BotcMap currentMap;
    /** Overworld game time at which the phase ends; 0 means no timer. */
    private long phaseEndTick = 0L;
    /**
     * One vote per player; a repeat vote replaces the earlier map but keeps the player's original
     * position in insertion order.
     */
    private final Map<UUID, String> votes = new LinkedHashMap<>();

    private GameState() {}

    public static GameState get() {
        return INSTANCE;
    }

    public GamePhase phase() {
        return phase;
    }

    public void setPhase(MinecraftServer server, GamePhase next) {
        if (phase != next) {
            // Logs only real changes; setting the current phase again is silent.
            ClocktowerLevelsMod.LOGGER.info("[{}] phase {} -> {}", "clocktower_levels", phase, next);
        }
        phase = next;
    }

    public BotcMap currentMap() {
        return currentMap;
    }

    public void setCurrentMap(BotcMap map) {
        currentMap = map;
    }

    public void setPhaseEndTick(long tick) {
        phaseEndTick = tick;
    }

    public long ticksRemainingInPhase(MinecraftServer server) {
        // A deadline of zero or less means no timer and reports 0 remaining, the same as an
        // expired timer.
        if (phaseEndTick <= 0L) return 0L;
        // Example: a deadline of 6000 at time 5400 leaves 600; once the deadline has passed, the
        // result stays 0.
        return Math.max(0L, phaseEndTick - server.method_30002().method_8510());
    }

    public void clearVotes() {
        votes.clear();
    }

    public boolean hasVoted(UUID player) {
        return votes.containsKey(player);
    }

    public void recordVote(UUID player, String mapId) {
        votes.put(player, mapId);
    }

    public Map<String, Integer> tally() {
        Map<String, Integer> counts = new HashMap<>();
        // Example: votes a, b, a give {a=2, b=1}; maps with no votes are absent, and ties are left
        // to the caller.
        for (String mapId : votes.values()) counts.merge(mapId, 1, Integer::sum);
        return counts;
    }
}
