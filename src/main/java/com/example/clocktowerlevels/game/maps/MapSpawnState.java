package com.example.clocktowerlevels.game.maps;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Level-global store of host-set spawn points for each map. Persisted as
 * saved data on the overworld.
 * <p>
 * <b>What lives here:</b> X/Y/Z/yaw for each BOTC map's spawn point, plus
 * the lobby spawn.
 * <p>
 * <b>Reset behaviour:</b> these values are NOT part of the pristine-map
 * snapshot — they live on the overworld level data and are untouched by
 * dimension wipes.
 */
public final class MapSpawnState extends class_18 {

    public static final String STORAGE_KEY = "clocktower_map_spawns";
    /** Magic id used in the {@link #spawns} map for the in-game lobby's spawn. */
    public static final String LOBBY_KEY = "__lobby__";

    /**
     * The null data-fixer type means no data conversion is applied to this saved data when
     * loading.
     */
    public static final class_18.class_8645<MapSpawnState> TYPE = new class_18.class_8645<>(
        MapSpawnState::new,
        (nbt, registries) -> fromNbt(nbt),
        null);

    private final Map<String, SpawnRecord> spawns = new HashMap<>();

    public static MapSpawnState get(MinecraftServer server) {
        class_3218 overworld = server.method_30002();
        if (overworld == null) {
            // Overworld not available yet; fail loudly.
            throw new IllegalStateException(
                "Overworld not loaded — cannot access clocktower_map_spawns");
        }
        // Loads the stored data or creates an empty instance, keyed by STORAGE_KEY, on the
        // overworld's persistent state.
        return overworld.method_17983().method_17924(TYPE, STORAGE_KEY);
    }

    public void setSpawn(String mapId, double x, double y, double z, float yaw) {
        spawns.put(mapId, new SpawnRecord(x, y, z, yaw));
        // Marks the data dirty so the change is written on the next save; skipping this would lose
        // the update.
        method_80();
    }

    public SpawnRecord getSpawn(String mapId) {
        return spawns.get(mapId);
    }

    public boolean hasSpawn(String mapId) {
        return spawns.containsKey(mapId);
    }

    /** Returns the in-game lobby's spawn point (stored under {@link #LOBBY_KEY}), or null if unset. */
    public SpawnRecord getLobbySpawn() {
        return spawns.get(LOBBY_KEY);
    }

    public void setLobbySpawn(double x, double y, double z, float yaw) {
        setSpawn(LOBBY_KEY, x, y, z, yaw);
    }

    /**
     * Resolves where to TP a player to start a {@link BotcMap}. Uses the
     * host-set spawn when present, falling back to the {@code BotcMap} default.
     */
    public static class_243 resolveSpawnPos(MinecraftServer server, BotcMap map) {
        SpawnRecord rec = get(server).getSpawn(map.id);
        // A host-set record overrides both position and yaw together; the two resolve methods must
        // read the same record.
        return rec != null ? new class_243(rec.x(), rec.y(), rec.z()) : map.spawnPos;
    }

    public static float resolveSpawnYaw(MinecraftServer server, BotcMap map) {
        SpawnRecord rec = get(server).getSpawn(map.id);
        return rec != null ? rec.yaw() : map.spawnYaw;
    }

    /** Returns the resolved lobby spawn pos / yaw, defaulting to (0.5, 100, 0.5). */
    public static class_243 resolveLobbyPos(MinecraftServer server) {
        SpawnRecord rec = get(server).getLobbySpawn();
        return rec != null
            ? new class_243(rec.x(), rec.y(), rec.z())
            : new class_243(0.5, 100, 0.5);
    }

    public static float resolveLobbyYaw(MinecraftServer server) {
        SpawnRecord rec = get(server).getLobbySpawn();
        return rec != null ? rec.yaw() : 0f;
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        for (Map.Entry<String, SpawnRecord> e : spawns.entrySet()) {
            class_2487 entry = new class_2487();
            entry.method_10549("x", e.getValue().x());
            entry.method_10549("y", e.getValue().y());
            entry.method_10549("z", e.getValue().z());
            entry.method_10548("yaw", e.getValue().yaw());
            nbt.method_10566(e.getKey(), entry);
        }
        return nbt;
    }

    private static MapSpawnState fromNbt(class_2487 nbt) {
        MapSpawnState state = new MapSpawnState();
        for (String mapId : nbt.method_10541()) {
            // Skips any top-level key that is not a compound, so stray entries are ignored rather
            // than failing the load.
            if (!nbt.method_10573(mapId, class_2520.field_33260)) continue;
            class_2487 entry = nbt.method_10562(mapId);
            state.spawns.put(mapId, new SpawnRecord(
                entry.method_10574("x"),
                entry.method_10574("y"),
                entry.method_10574("z"),
                entry.method_10583("yaw")));
        }
        return state;
    }

    public record SpawnRecord(double x, double y, double z, float yaw) {}
}
