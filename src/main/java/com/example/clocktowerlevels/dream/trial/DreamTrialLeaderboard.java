/*
 * Builds text leaderboards for dream trials from the stored per-player bests and shows them as
 * tagged text_display entities spawned through server commands. Each leaderboard spot in the store
 * has a key, optionally "type:trialId". buildSnapshot turns a key into a title, a header and up to
 * five ranked lines, and the store keeps that text as the spot's snapshot. refreshDisplays kills
 * every tagged display in every world before it summons one per enabled spot, so repeated calls do
 * not stack duplicates. snapshotAndRefresh and retargetActiveLeaderboard write snapshots first and
 * refresh afterwards, so the new text is what gets summoned.
 */
package com.example.clocktowerlevels.dream.trial;

import com.example.clocktowerlevels.dream.DreamStateStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class DreamTrialLeaderboard {
    private DreamTrialLeaderboard() {
    }

    /**
     * Rebuilds the snapshot for every spot key, then redraws all displays once at the end rather
     * than once per spot.
     */
    public static void snapshotAndRefresh(MinecraftServer server) {
        DreamStateStore store = DreamStateStore.get(server);
        for (String trialId : store.trialLeaderboardSpots().keySet()) {
            store.setTrialLeaderboardSnapshot(trialId, buildSnapshot(server, trialId));
        }
        refreshDisplays(server);
    }

    /**
     * Points the player's leaderboard spot at a new type and trial. It returns without effect when
     * any argument or the player's server is null.
     */
    public static void retargetActiveLeaderboard(class_3222 player, String type, String trialId) {
        if (player == null || player.method_5682() == null || type == null || trialId == null) return;
        DreamStateStore store = DreamStateStore.get(player.method_5682());
        DreamStateStore.DreamPlayerState state = store.getPlayerState(player.method_5667());
        // The owner comes from the player's dream state. When that is missing, the owner of the
        // dream area the player stands in is used instead, and the owner may still stay null.
        UUID owner = state == null ? null : state.owner;
        if (owner == null) {
            DreamStateStore.DreamOwner ownerAtPos = store.ownerForDreamPosition(player.method_24515());
            if (ownerAtPos != null) owner = ownerAtPos.owner;
        }
        String key = store.retargetTrialLeaderboardSpot(owner, type, trialId);
        // A blank key from the store means no spot was retargeted, so neither the snapshot nor the
        // displays are touched.
        if (!key.isBlank()) {
            store.setTrialLeaderboardSnapshot(key, buildSnapshot(player.method_5682(), key));
            refreshDisplays(player.method_5682());
        }
    }

    public static void refreshDisplays(MinecraftServer server) {
        // Clearing first leaves one display per enabled spot after each call.
        clearDisplays(server);
        DreamStateStore store = DreamStateStore.get(server);
        for (Map.Entry<String, DreamStateStore.TrialLeaderboardSpot> entry : store.trialLeaderboardSpots().entrySet()) {
            DreamStateStore.TrialLeaderboardSpot spot = entry.getValue();
            if (spot == null || !spot.enabled) continue;
            String snapshot = store.trialLeaderboardSnapshot(entry.getKey());
            // A missing or blank snapshot is built on the fly for display only and is not written
            // back to the store.
            if (snapshot == null || snapshot.isBlank()) snapshot = buildSnapshot(server, entry.getKey());
            summon(server, spot, jsonText(snapshot));
        }
    }

    private static void clearDisplays(MinecraftServer server) {
        // Kills the tagged displays world by world, running the command inside each world's
        // dimension id.
        for (class_3218 world : server.method_3738()) {
            String dim = world.method_27983().method_29177().toString();
            run(server, "execute in " + dim + " run kill @e[type=minecraft:text_display,tag=clock.dream_trial_leaderboard]");
        }
    }

    /**
     * Turns a spot key into board text. For example, "puzzle:sound_1" gives requestedType "puzzle"
     * and requestedId "sound_1". A key with no colon, or one that starts with a colon, keeps an
     * empty type and uses the whole key as the id.
     */
    public static String buildSnapshot(MinecraftServer server, String trialId) {
        DreamStateStore store = DreamStateStore.get(server);
        String requestedType = "";
        String requestedId = trialId;
        // Leaderboard keys may be "type:trialId"
        int colon = trialId.indexOf(':');
        if (colon > 0) {
            requestedType = trialId.substring(0, colon).toLowerCase(Locale.ROOT);
            requestedId = trialId.substring(colon + 1);
        }
        DreamStateStore.TrialDefinition def = store.trial(requestedId);
        // Without an exact definition, the first trial whose base id matches is used; when a type
        // was given, its base type must match too. def can still be null, and the later steps
        // allow for that.
        if (def == null) {
            for (DreamStateStore.TrialDefinition d : store.trials().values()) {
                if (DreamStateStore.baseTrialId(d.id).equals(DreamStateStore.baseTrialId(requestedId))
                        && (requestedType.isBlank() || baseType(d.type).equals(requestedType))) {
                    def = d;
                    break;
                }
            }
        }
        String requestedBaseId = DreamStateStore.baseTrialId(requestedId);
        // For puzzle boards the id is normalized through PuzzleTrial. The normalized id replaces
        // the requested one only when a definition exists for it.
        if ("puzzle".equals(requestedType)) {
            String normalizedPuzzleId = PuzzleTrial.normalizePuzzleLeaderboardId(store, requestedBaseId);
            DreamStateStore.TrialDefinition normalizedDef = store.trial(normalizedPuzzleId);
            if (normalizedDef != null) {
                requestedId = normalizedPuzzleId;
                requestedBaseId = DreamStateStore.baseTrialId(normalizedPuzzleId);
                def = normalizedDef;
            }
        }
        String title = leaderboardTitle(requestedType, requestedBaseId, def);
        // Fishing and puzzle boards rank higher values first; timed trials rank lower values first
        boolean highIsGood = requestedType.equals("fishing") || requestedType.equals("puzzle")
                || (def != null && ((def.type != null && def.type.toLowerCase(Locale.ROOT).startsWith("fishing"))
                || (def.type != null && def.type.toLowerCase(Locale.ROOT).startsWith("puzzle"))));
        boolean puzzleScore = requestedType.equals("puzzle")
                || (def != null && def.type != null && def.type.toLowerCase(Locale.ROOT).startsWith("puzzle"));
        // Keeps one best value per player across every stored best whose trial shares the
        // requested base id. When a type was given, the best's definition must also have that base
        // type. Keys without a UUID prefix and values of zero or below are ignored. On a fishing
        // board, bests of 3 and 7 for one player keep 7; on a timed board they keep 3.
        Map<UUID, Long> bestByPlayer = new LinkedHashMap<>();
        for (Map.Entry<String, Long> entry : store.trialBests().entrySet()) {
            UUID uuid = parseUuid(entry.getKey());
            if (uuid == null) continue;
            String entryTrial = trialIdFromBestKey(entry.getKey());
            if (entry.getValue() <= 0) continue;
            if (!DreamStateStore.baseTrialId(entryTrial).equals(requestedBaseId)) continue;
            if (!requestedType.isBlank() && !defTypeForTrial(store, entryTrial).equals(requestedType)) continue;
            Long old = bestByPlayer.get(uuid);
            if (old == null || (highIsGood ? entry.getValue() > old : entry.getValue() < old)) {
                bestByPlayer.put(uuid, entry.getValue());
            }
        }
        List<Map.Entry<UUID, Long>> entries = new ArrayList<>(bestByPlayer.entrySet());
        // List.sort is stable, so players with equal values keep the store's iteration order.
        entries.sort(highIsGood
                ? Comparator.comparingLong((Map.Entry<UUID, Long> e) -> e.getValue()).reversed()
                : Comparator.comparingLong((Map.Entry<UUID, Long> e) -> e.getValue()));

        StringBuilder sb = new StringBuilder(title)
                .append(puzzleScore ? "\nHighest Scores\n" : highIsGood ? "\nTop Catches\n" : "\nTop Times\n");
        // With no qualifying bests, the text ends after the header with a type-specific empty
        // message.
        if (entries.isEmpty()) {
            return sb.append(puzzleScore ? "No scores yet" : highIsGood ? "No catches yet" : "No times yet").toString();
        }
        int rank = 1;
        for (Map.Entry<UUID, Long> entry : entries) {
            UUID uuid = entry.getKey();
            // The shown name comes from the lookup on method_3793 when that is available.
            // Otherwise, or when the lookup finds nothing, the first eight characters of the UUID
            // are shown.
            String name = server.method_3793() == null ? uuid.toString().substring(0, 8)
                    : server.method_3793().method_14512(uuid)
                    .map(profile -> profile.getName())
                    .orElse(uuid.toString().substring(0, 8));
            // Quotes and backslashes are stripped from the name because the text is later embedded
            // as JSON inside a command string.
            sb.append(rank).append(". ").append(clean(name)).append(" - ")
                    .append(puzzleScore ? entry.getValue() + " steps"
                    : highIsGood ? entry.getValue() + " catches" : formatTicks(entry.getValue()))
                    .append("\n");
            // The post-increment check stops after the fifth line, so at most five players are
            // listed.
            if (rank++ >= 5) break;
        }
        return sb.toString();
    }

    /**
     * Puzzle boards get fixed titles chosen by base-id prefix; for example, base "sound_1" gives
     * "Sound Puzzle". The prefix checks use the lowercased base, but fallback titles append
     * requestedBaseId as given. Other boards take their type word from the definition when one
     * exists, else from the requested type, so ("", "x", null) gives "Dream Trial x".
     */
    private static String leaderboardTitle(String requestedType, String requestedBaseId, DreamStateStore.TrialDefinition def) {
        String base = DreamStateStore.baseTrialId(requestedBaseId == null ? "" : requestedBaseId).toLowerCase(Locale.ROOT);
        String type = requestedType == null ? "" : requestedType.toLowerCase(Locale.ROOT);
        String defType = def == null || def.type == null ? "" : def.type.toLowerCase(Locale.ROOT);
        if ("puzzle".equals(type) || defType.startsWith("puzzle")) {
            if (base.startsWith("sound_")) return "Sound Puzzle";
            if (base.startsWith("memory_")) return "Memory Puzzle";
            if (base.startsWith("simon_") || defType.startsWith("puzzle:simon")) return "Simon Says";
            return "Puzzle " + requestedBaseId;
        }
        String titleType = requestedType == null || requestedType.isBlank() ? (def == null ? "Dream Trial" : prettyType(def.type)) : prettyType(def == null ? requestedType : def.type);
        return titleType + " " + requestedBaseId;
    }

    // Best keys are "uuid:trialId"
    private static UUID parseUuid(String key) {
        // Returns null when the key has no colon, starts with a colon or has a prefix that is not
        // a valid UUID, and buildSnapshot then skips that best.
        int idx = key.indexOf(':');
        if (idx <= 0) return null;
        try {
            return UUID.fromString(key.substring(0, idx));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * Everything after the first colon is the trial id, so "<uuid>:parkour_a" gives "parkour_a".
     * Later colons stay part of the id.
     */
    private static String trialIdFromBestKey(String key) {
        int idx = key.indexOf(':');
        return idx > 0 ? key.substring(idx + 1) : key;
    }

    /**
     * Resolves a stored best's trial to a lowercase base type, first by exact id and then by the
     * first definition sharing its base id. An unknown trial yields "", which never equals a
     * non-blank requested type.
     */
    private static String defTypeForTrial(DreamStateStore store, String trialId) {
        DreamStateStore.TrialDefinition def = store.trial(trialId);
        if (def != null) return baseType(def.type);
        String base = DreamStateStore.baseTrialId(trialId);
        for (DreamStateStore.TrialDefinition d : store.trials().values()) {
            if (DreamStateStore.baseTrialId(d.id).equals(base)) return baseType(d.type);
        }
        return "";
    }

    /**
     * Keeps the part before the first colon, lowercased, so "Puzzle:Simon" gives "puzzle".
     */
    private static String baseType(String type) {
        if (type == null) return "";
        String base = type.contains(":") ? type.substring(0, type.indexOf(':')) : type;
        return base.toLowerCase(Locale.ROOT);
    }

    /**
     * Maps the base type to a display word. A blank or unknown type becomes "Dream Trial", and a
     * type beginning "puzzle:simon" becomes "Simon Says".
     */
    private static String prettyType(String type) {
        if (type == null || type.isBlank()) return "Dream Trial";
        String base = type.contains(":") ? type.substring(0, type.indexOf(':')) : type;
        return switch (base.toLowerCase(Locale.ROOT)) {
            case "parkour" -> "Parkour";
            case "archery" -> "Archery";
            case "fishing" -> "Fishing";
            case "puzzle" -> type.toLowerCase(Locale.ROOT).startsWith("puzzle:simon") ? "Simon Says" : "Puzzle";
            default -> "Dream Trial";
        };
    }

    /**
     * Converts ticks to seconds at 20 ticks per second, so 250 ticks gives "12.50s".
     */
    private static String formatTicks(long ticks) {
        return String.format(Locale.ROOT, "%.2fs", ticks / 20.0);
    }

    /**
     * Spawns one display at the spot's coordinates in the spot's dimension. It carries the tag
     * that clearDisplays kills by, and the JSON text sits inside single quotes in the entity data.
     */
    private static void summon(MinecraftServer server, DreamStateStore.TrialLeaderboardSpot spot, String jsonText) {
        run(server, "execute in " + spot.dimension
                + " run summon minecraft:text_display " + fmt(spot.x) + " " + fmt(spot.y) + " " + fmt(spot.z)
                + " {Tags:[\"clock.dream_trial_leaderboard\"],billboard:\"center\",alignment:\"center\","
                + "see_through:0b,shadow:1b,background:2130706432,brightness:{block:15,sky:15},line_width:320,"
                + "text:'" + jsonText + "'}");
    }

    private static String jsonText(String text) {
        // Wraps the whole board in one JSON text component, so every line shares the same colour
        // and boldness.
        return "{\"text\":\"" + escapeJson(text) + "\",\"color\":\"light_purple\",\"bold\":true}";
    }

    // Newlines are double-escaped because the JSON is embedded in an SNBT string
    private static String escapeJson(String s) {
        return (s == null ? "" : s).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\\\n");
    }

    private static String clean(String s) {
        return s == null ? "?" : s.replace("\"", "").replace("\\", "");
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator so the command parses; 1.5 gives "1.500".
     */
    private static String fmt(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    private static void run(MinecraftServer server, String command) {
        // Every kill and summon here runs through this helper as a server-level command source
        // built with argument 4, not as any player.
        class_2168 source = server.method_3739().method_9217().method_9206(4);
        server.method_3734().method_44252(source, command);
    }
}
