package com.example.clocktowerlevels.game.maps;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * Definition for one BOTC arena.
 * <p>
 * Maps live in a static registry, so every caller resolves the same instance
 * for "mansion" etc. and a map can be referred to by id alone.
 * <p>
 * Pristine snapshot model: each map has a
 * {@code pristine-maps/<pristineFolderName>/} folder that mirrors the live
 * dimension on disk. On reset the dimension's files are replaced from this
 * pristine folder.
 */
public final class BotcMap {

    public final String id;
    public final String displayName;
    public final class_5321<class_1937> worldKey;
    public final class_243 spawnPos;
    public final float spawnYaw;
    /** Subfolder name inside {@code pristine-maps/} that holds the pristine snapshot. */
    public final String pristineFolderName;

    private BotcMap(String id, String displayName, class_243 spawnPos, float spawnYaw) {
        this.id = id;
        this.displayName = displayName;
        // The dimension key is always in the "clocktower" namespace with the map id as path, so
        // "mansion" resolves to clocktower:mansion; the on-disk folder and reset paths follow from
        // this.
        this.worldKey = class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("clocktower", id));
        this.spawnPos = spawnPos;
        this.spawnYaw = spawnYaw;
        // The pristine folder name always equals the id, so renaming a map also requires renaming
        // its pristine-maps subfolder.
        this.pristineFolderName = id;
    }

    // Insertion-ordered so maps are listed in registration order.
    private static final Map<String, BotcMap> MAPS = new LinkedHashMap<>();

    static {
        register(new BotcMap("mansion",  "Mansion",  new class_243(0.5, 64, 0.5), 180));
        register(new BotcMap("village",  "Village",  new class_243(0.5, 64, 0.5), 180));
        register(new BotcMap("cave",     "Cave",     new class_243(0.5, 64, 0.5), 180));
    }

    private static void register(BotcMap map) {
        // A duplicate id replaces the earlier entry but keeps that entry's original position in
        // the listing order.
        MAPS.put(map.id, map);
    }

    public static Collection<BotcMap> all() {
        return Collections.unmodifiableCollection(MAPS.values());
    }

    public static BotcMap byId(String id) {
        // Returns null for an unknown id, so callers must check before use.
        return MAPS.get(id);
    }

    /**
     * Block position of the default spawn point. Host-set overrides are
     * resolved separately through {@link MapSpawnState}.
     */
    public class_2338 spawnBlockPos() {
        // Uses floor rather than an int cast so negative coordinates round down: x = -0.5 gives
        // block -1, not 0.
        return new class_2338(
            (int) Math.floor(spawnPos.field_1352),
            (int) Math.floor(spawnPos.field_1351),
            (int) Math.floor(spawnPos.field_1350));
    }
}
