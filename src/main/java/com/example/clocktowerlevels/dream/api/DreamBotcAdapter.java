/*
 * Answers Dream-layer questions from the game's own state: phase and map from GameState, roles and
 * seats from player command tags, and per-map night teleport targets from NightTeleportState.
 * Seats run from 1 to 12. A seat's owner is whichever online player carries the matching seat tag,
 * so the autoroom lookups join the seat table with the online player list.
 */
package com.example.clocktowerlevels.dream.api;

import com.example.clocktowerlevels.game.flow.GamePhase;
import com.example.clocktowerlevels.game.flow.GameState;
import com.example.clocktowerlevels.game.maps.BotcMap;
import com.example.clocktowerlevels.game.night.NightTeleportState;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1934;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Small adapter for BOTC state used by the Dream layer. */
public final class DreamBotcAdapter {
    private DreamBotcAdapter() {}

    /**
     * Night is detected only while a game is playing, and then only if at least one online player
     * carries the night-phase tag.
     */
    public static boolean isNight(MinecraftServer server) {
        if (GameState.get().phase() != GamePhase.PLAYING) return false;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_5752().contains("clock.night-phase")) return true;
        }
        return false;
    }

    public static boolean isStoryteller(class_3222 player) {
        Set<String> tags = player.method_5752();
        return tags.contains("clock.storyteller") || tags.contains("clock.storyteller2");
    }

    public static boolean isCreativeStoryteller(class_3222 player) {
        // True only when the storyteller is also in creative mode.
        return isStoryteller(player) && player.field_13974.method_14257() == class_1934.field_9220;
    }

    /**
     * False when no map is selected; otherwise the player's current world key must equal the
     * map's.
     */
    public static boolean isGameMapWorld(class_3222 player) {
        BotcMap map = GameState.get().currentMap();
        return map != null && player.method_51469().method_27983().equals(map.worldKey);
    }

    public record AutoroomRef(String roomTag, int seat, UUID ownerUuid, String ownerName, NightTeleportState.Target target) {}

    /**
     * Scans seats in order and returns the first whose target has a non-blank autoroom tag that
     * the player also carries and whose owner is online; a seat with an offline owner is skipped
     * and the scan goes on.
     */
    public static Optional<AutoroomRef> currentAutoroom(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null) return Optional.empty();
        BotcMap map = GameState.get().currentMap();
        if (map == null) return Optional.empty();
        NightTeleportState state = NightTeleportState.get(server);
        for (int seat = 1; seat <= 12; seat++) {
            NightTeleportState.Target target = state.get(map.id, seat);
            if (target == null || target.autoroomTag() == null || target.autoroomTag().isBlank()) continue;
            if (!player.method_5752().contains(target.autoroomTag())) continue;
            class_3222 owner = findSeatOwner(server, seat);
            if (owner != null) return Optional.of(new AutoroomRef(target.autoroomTag(), seat, owner.method_5667(), owner.method_5477().getString(), target));
        }
        return Optional.empty();
    }

    /**
     * Seat 3 looks for the tag clock.player3; the first online player carrying it wins, or null if
     * none does.
     */
    public static class_3222 findSeatOwner(MinecraftServer server, int seat) {
        String seatTag = "clock.player" + seat;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_5752().contains(seatTag)) return p;
        }
        return null;
    }

    /**
     * Unlike currentAutoroom, this returns the owner's target even when its autoroom tag is null
     * or blank, and returns empty at once if the owner's seat has no target.
     */
    public static Optional<AutoroomRef> autoroomByOwner(MinecraftServer server, UUID ownerUuid) {
        BotcMap map = GameState.get().currentMap();
        if (map == null) return Optional.empty();
        for (int seat = 1; seat <= 12; seat++) {
            class_3222 owner = findSeatOwner(server, seat);
            if (owner == null || !owner.method_5667().equals(ownerUuid)) continue;
            NightTeleportState.Target target = NightTeleportState.get(server).get(map.id, seat);
            if (target == null) return Optional.empty();
            return Optional.of(new AutoroomRef(target.autoroomTag(), seat, owner.method_5667(), owner.method_5477().getString(), target));
        }
        return Optional.empty();
    }
}
