package com.example.clocktowerlevels.data;

import java.util.LinkedHashSet;
import java.util.Set;

/** One player's progression: XP, games, wins, gold and unlocked achievement ids. */
public final class PlayerData {
    private long xp;
    private int gamesPlayed;
    private int wins;
    private int gold;
    /**
     * Kept in unlock order, which the book and /achievements both follow.
     */
    private final Set<String> achievements = new LinkedHashSet<>();

    public PlayerData() {}

    /**
     * Used when loading saved data. Achievements are added after construction.
     */
    PlayerData(long xp, int gamesPlayed, int wins, int gold) {
        this.xp = xp;
        this.gamesPlayed = gamesPlayed;
        this.wins = wins;
        this.gold = gold;
    }

    public long getXp() { return xp; }
    public void addXp(long amount) { xp += amount; }
    public int getGamesPlayed() { return gamesPlayed; }
    public void incrementGamesPlayed() { gamesPlayed++; }
    public int getWins() { return wins; }
    public void incrementWins() { wins++; }
    public int getGold() { return gold; }
    public void addGold(int amount) { gold += amount; }
    /**
     * Returns the live set, not a copy. A caller that adds to it calls method_80 on the state, as
     * AchievementsManager does.
     */
    public Set<String> getAchievements() { return achievements; }

    @Override
    public String toString() {
        return "PlayerData{xp=" + xp + ", gamesPlayed=" + gamesPlayed + ", wins=" + wins + ", gold=" + gold
            + ", achievements=" + achievements + "}";
    }
}
