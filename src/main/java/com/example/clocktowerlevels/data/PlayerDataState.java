package com.example.clocktowerlevels.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/** Every player's {@link PlayerData}, saved on the overworld. */
public final class PlayerDataState extends class_18 {

    public static final String STORAGE_KEY = "clocktower_player_data";

    public static final class_18.class_8645<PlayerDataState> TYPE = new class_18.class_8645<>(
        PlayerDataState::new,
        (nbt, registries) -> fromNbt(nbt),
        null);

    private final Map<UUID, PlayerData> players = new HashMap<>();

    public static PlayerDataState get(MinecraftServer server) {
        // One shared instance, kept in the overworld's storage under STORAGE_KEY.
        return server.method_30002().method_17983().method_17924(TYPE, STORAGE_KEY);
    }

    /**
     * Creating an entry calls method_80, so a newly seen player is written even with zero stats.
     */
    public PlayerData getOrCreate(UUID uuid) {
        return players.computeIfAbsent(uuid, id -> {
            method_80();
            return new PlayerData();
        });
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        // Each player becomes a compound keyed by the UUID string, the form fromNbt parses back.
        for (Map.Entry<UUID, PlayerData> e : players.entrySet()) {
            PlayerData d = e.getValue();
            class_2487 entry = new class_2487();
            entry.method_10544("xp", d.getXp());
            entry.method_10569("gamesPlayed", d.getGamesPlayed());
            entry.method_10569("wins", d.getWins());
            entry.method_10569("gold", d.getGold());
            class_2499 achievements = new class_2499();
            for (String id : d.getAchievements()) achievements.add(class_2519.method_23256(id));
            entry.method_10566("achievements", achievements);
            nbt.method_10566(e.getKey().toString(), entry);
        }
        return nbt;
    }

    private static PlayerDataState fromNbt(class_2487 nbt) {
        PlayerDataState state = new PlayerDataState();
        for (String key : nbt.method_10541()) {
            // Keys whose value is not a compound are skipped.
            if (!nbt.method_10573(key, class_2520.field_33260)) continue;
            class_2487 e = nbt.method_10562(key);
            PlayerData d = new PlayerData(e.method_10537("xp"), e.method_10550("gamesPlayed"),
                e.method_10550("wins"), e.method_10550("gold"));
            class_2499 achievements = e.method_10554("achievements", class_2520.field_33258);
            for (int i = 0; i < achievements.size(); i++) d.getAchievements().add(achievements.method_10608(i));
            state.players.put(UUID.fromString(key), d);
        }
        return state;
    }
}
