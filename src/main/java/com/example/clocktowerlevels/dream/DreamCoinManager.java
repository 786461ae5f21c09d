package com.example.clocktowerlevels.dream;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Dream Coins, kept in the DreamStateStore. */
public final class DreamCoinManager {
    private DreamCoinManager() {}

    public static int get(MinecraftServer server, UUID uuid) {
        return DreamStateStore.get(server).coins(uuid);
    }

    /**
     * Reads, adds and writes back with no floor or cap, so a negative amount subtracts.
     */
    public static void add(MinecraftServer server, UUID uuid, int amount) {
        DreamStateStore.get(server).setCoins(uuid, get(server, uuid) + amount);
    }

    public static void award(class_3222 player, int amount, String reason) {
        add(player.method_5682(), player.method_5667(), amount);
        player.method_7353(class_2561.method_43470("+" + amount + " Dream Coins · " + reason).method_27692(class_124.field_1076), true);
    }

    /** Takes the coins when the player has enough; returns whether it did. */
    public static boolean spend(MinecraftServer server, UUID uuid, int amount) {
        // The balance is checked first, so a failed spend changes nothing.
        if (get(server, uuid) < amount) return false;
        add(server, uuid, -amount);
        return true;
    }
}
