/*
 * Keeps two things in saved data read from the overworld's storage: the id of the map currently in
 * play and an insertion-ordered set of map ids waiting for a wipe. Each mutator calls method_80
 * after changing state. reconcileOnStartup moves a leftover active map into the wipe queue.
 * method_75 and fromNbt write and read the same two keys, activeMap and pendingWipes.
 */
package com.example.clocktowerlevels.game.flow;

import com.example.clocktowerlevels.ClocktowerLevelsMod;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * What must survive a crash: the map being played and the maps waiting for a wipe. Saved data on
 * the overworld.
 */
public final class RecoveryState extends class_18 {

    public static final String STORAGE_KEY = "clocktower_recovery";

    /**
     * A new state comes from RecoveryState::new and a stored one from fromNbt; the registries
     * argument is ignored.
     */
    public static final class_18.class_8645<RecoveryState> TYPE = new class_18.class_8645<>(
        RecoveryState::new,
        (nbt, registries) -> fromNbt(nbt),
        null);

    /** Id of the map in play, or "" when none. */
    private String activeMap = "";
    /**
     * Duplicate-free and insertion-ordered, so a map queued twice is held once, and the queue
     * keeps the order in which maps were added.
     */
    private final Set<String> pendingWipes = new LinkedHashSet<>();

    public static RecoveryState get(MinecraftServer server) {
        // Always read from the overworld's storage under STORAGE_KEY, so every dimension's code
        // reaches the same state.
        return server.method_30002().method_17983().method_17924(TYPE, STORAGE_KEY);
    }

    public void setActiveMap(String mapId) {
        activeMap = mapId;
        method_80();
    }

    public void clearActiveMap() {
        setActiveMap("");
    }

    public void addPendingWipe(String mapId) {
        pendingWipes.add(mapId);
        method_80();
    }

    public void removePendingWipe(String mapId) {
        pendingWipes.remove(mapId);
        method_80();
    }

    public boolean hasPendingWipe(String mapId) {
        return pendingWipes.contains(mapId);
    }

    public Set<String> getPendingWipes() {
        // Returns a copy, so callers can remove wipes while iterating over the result.
        return new LinkedHashSet<>(pendingWipes);
    }

    /** A map still marked active means the server stopped mid-game: it is queued for a wipe. */
    public boolean reconcileOnStartup() {
        // An empty id marks "no map", so nothing is queued.
        if (activeMap.isEmpty()) return false;
        ClocktowerLevelsMod.LOGGER.warn("[{}] map {} was still active at startup — queueing a wipe",
            "clocktower_levels", activeMap);
        // Queued before the active map is cleared, so the id is recorded in the queue before it
        // leaves activeMap.
        addPendingWipe(activeMap);
        clearActiveMap();
        // true tells the caller that a wipe was queued.
        return true;
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        nbt.method_10582("activeMap", activeMap);
        class_2499 list = new class_2499();
        for (String id : pendingWipes) list.add(class_2519.method_23256(id));
        nbt.method_10566("pendingWipes", list);
        return nbt;
    }

    private static RecoveryState fromNbt(class_2487 nbt) {
        RecoveryState state = new RecoveryState();
        state.activeMap = nbt.method_10558("activeMap");
        // The list is read with the same entry type that method_75 writes; each entry is added
        // back in saved order.
        class_2499 list = nbt.method_10554("pendingWipes", class_2520.field_33258);
        for (int i = 0; i < list.size(); i++) state.pendingWipes.add(list.method_10608(i));
        return state;
    }
}
