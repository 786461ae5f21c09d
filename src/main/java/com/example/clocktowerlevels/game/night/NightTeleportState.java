/*
 * Stores one night-room target per map seat, in saved data on the overworld, under the composite
 * key mapId:seat. Each target holds a position with yaw and pitch, a dimension id string and an
 * autoroom tag. method_75 writes each target as its own compound under its key, and fromNbt
 * rebuilds the map from every compound-valued key. set replaces any earlier target for the same
 * seat.
 */
package com.example.clocktowerlevels.game.night;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/** Each map seat's night room: where its owner sleeps and the autoroom tag of that room. */
public final class NightTeleportState extends class_18 {

    public static final String STORAGE_KEY = "clocktower_night_rooms";

    public static final class_18.class_8645<NightTeleportState> TYPE = new class_18.class_8645<>(
        NightTeleportState::new,
        (nbt, registries) -> fromNbt(nbt),
        null);

    /** Keyed by "mapId:seat". */
    private final Map<String, Target> targets = new HashMap<>();

    /**
     * Coordinates are doubles and rotation floats, matching the types written in method_75 and
     * read in fromNbt.
     */
    public record Target(double x, double y, double z, float yaw, float pitch, String dimension, String autoroomTag) {}

    public static NightTeleportState get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(TYPE, STORAGE_KEY);
    }

    public Target get(String mapId, int seat) {
        // Returns null when no target was set for that seat. Example: map tower, seat 3 is looked
        // up as "tower:3".
        return targets.get(mapId + ":" + seat);
    }

    public void set(String mapId, int seat, Target target) {
        // Replaces any earlier target of the same seat.
        targets.put(mapId + ":" + seat, target);
        method_80();
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        for (Map.Entry<String, Target> e : targets.entrySet()) {
            Target t = e.getValue();
            class_2487 entry = new class_2487();
            entry.method_10549("x", t.x());
            entry.method_10549("y", t.y());
            entry.method_10549("z", t.z());
            entry.method_10548("yaw", t.yaw());
            entry.method_10548("pitch", t.pitch());
            entry.method_10582("dimension", t.dimension());
            entry.method_10582("autoroomTag", t.autoroomTag());
            // Entries sit directly at the top level of the compound, so fromNbt treats every
            // compound-valued key as a seat entry.
            nbt.method_10566(e.getKey(), entry);
        }
        return nbt;
    }

    private static NightTeleportState fromNbt(class_2487 nbt) {
        NightTeleportState state = new NightTeleportState();
        for (String key : nbt.method_10541()) {
            // Keys that fail the class_2520.field_33260 type check are skipped; the rest are read
            // field by field as written.
            if (!nbt.method_10573(key, class_2520.field_33260)) continue;
            class_2487 e = nbt.method_10562(key);
            // The saved key is reused as is, so get with the same mapId and seat finds the entry
            // again.
            state.targets.put(key, new Target(e.method_10574("x"), e.method_10574("y"), e.method_10574("z"),
                e.method_10583("yaw"), e.method_10583("pitch"), e.method_10558("dimension"), e.method_10558("autoroomTag")));
        }
        return state;
    }
}
