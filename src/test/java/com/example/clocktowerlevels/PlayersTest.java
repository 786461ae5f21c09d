/*
 * Checks what a player gets on joining (a stored record, one class_2748 packet, one achievements
 * book, a chat summary and a phase-sign payload), the once-only Storyteller grant, the
 * achievements command, game settlement into gold, XP and stats, and the level rule. Each test
 * starts its own server in a fresh temporary directory, so nothing saved carries between tests.
 * Only the settlement test reuses its directory, across a restart, to show the data persisted.
 */
package com.example.clocktowerlevels;

import static org.junit.jupiter.api.Assertions.*;

import com.example.clocktowerlevels.book.AchievementsBook;
import com.example.clocktowerlevels.data.PlayerData;
import com.example.clocktowerlevels.data.PlayerDataState;
import com.example.clocktowerlevels.game.GameEvents;
import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking;
import com.example.clocktowerlevels.xp.XpManager;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2748;
import net.minecraft.class_3222;
import net.minecraft.class_9302;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayersTest {
    @TempDir Path dir;
    MinecraftServer server;

    @BeforeEach
    void start() throws Exception {
        server = Host.start(dir);
    }

    /**
     * Counts inventory slots, not items, whose class_9302 component has comp_2420 equal to
     * BOOK_AUTHOR; a null component means the slot lacks it.
     */
    private static int achievementBooks(class_3222 p) {
        int n = 0;
        class_1661 inv = p.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_9302 c = inv.method_5438(i).method_57824(class_9334.field_49606);
            if (c != null && c.comp_2420().equals(AchievementsBook.BOOK_AUTHOR)) n++;
        }
        return n;
    }

    /**
     * Returns the page strings of the first stack that has the component at all, whatever its
     * comp_2420, in List.toString form; an empty string when no stack has one.
     */
    private static String bookText(class_3222 p) {
        class_1661 inv = p.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_9302 c = inv.method_5438(i).method_57824(class_9334.field_49606);
            if (c != null) return c.comp_2422().stream().map(page -> page.comp_2369().getString()).toList().toString();
        }
        return "";
    }

    @Test
    void joinSyncsBarBookAndChatAndGrantsTheStorytellerOnce() {
        class_3222 bob = server.join("Bob");
        server.tick(1);
        assertNotNull(PlayerDataState.get(server).getOrCreate(bob.method_5667()));
        assertEquals(1, bob.receivedOf(class_2748.class).size());
        assertEquals(1, achievementBooks(bob));
        assertTrue(Host.said(bob, "Achievements: 0 unlocked"));
        assertEquals("clear", bob.receivedOf(ClocktowerLevelsNetworking.PhaseSignPayload.class).get(0).phase());

        class_3222 alice = server.join("Alice");
        // Permission is raised before the tick that follows the first join; the leave and rejoin
        // then show the grant is not repeated, so exactly one unlock line is expected.
        alice.permissionLevel = 2;
        server.tick(1);
        server.leave(alice);
        server.join("Alice");
        server.tick(1);
        assertEquals(1, alice.lines().stream().filter(l -> l.contains("Achievement unlocked: Storyteller")).count());
        assertTrue(Host.said(alice, "Achievements: 1 unlocked"));
        assertEquals(1, achievementBooks(alice), "the book is replaced, not duplicated");
        assertTrue(bookText(alice).contains("Storyteller"));
    }

    @Test
    void achievementsCommandListsUnlocked() {
        class_3222 alice = server.join("Alice");
        alice.permissionLevel = 4;
        server.tick(1);
        server.runCommand(alice, "achievements");
        assertTrue(Host.said(alice, "Achievements (1): Storyteller"));
    }

    @Test
    void gameSettlementRecordsStatsXpAndGoldAndSurvivesARestart() throws Exception {
        class_3222 alice = server.join("Alice");
        class_3222 bob = server.join("Bob");
        server.tick(1);
        // The first list gets the participant reward and the second the winner's: Bob's 75 XP is
        // 25 for taking part plus 50 for the win, and 75 stays under the 100 that level 1 needs.
        GameEvents.onGameEnd(server, List.of(alice.method_5667()), List.of(bob.method_5667()));
        server.tick(1);
        assertTrue(Host.said(bob, "+150g — Win"));
        assertTrue(Host.said(alice, "+50g — Played"));
        assertTrue(Host.said(bob, "+75 XP (Participated, Win)"));
        assertTrue(Host.said(alice, "+25 XP (Participated)"));
        assertFalse(Host.said(bob, "Level up!"));

        GameEvents.onPlayerParticipate(server, bob.method_5667());
        GameEvents.onPlayerWin(server, bob.method_5667());
        // Together these three calls take Bob from 75 to 100 XP, 150 to 200 gold, one game to
        // three and one win to two, as the checks after the restart show.
        GameEvents.onGameEndNoWinners(server, List.of(bob.method_5667()));
        server.tick(1);
        assertTrue(Host.said(bob, "Level up! You are now level 1."));
        class_2748 bar = bob.receivedOf(class_2748.class).get(bob.receivedOf(class_2748.class).size() - 1);
        assertEquals(1, bar.experienceLevel());
        // At exactly 100 XP Bob is at the start of level 1, so the bar shows no progress.
        assertEquals(0.0f, bar.barProgress());

        // The old Bob object is used only for its UUID, since the server is new after the restart.
        server = Host.restart(server, dir);
        PlayerData data = PlayerDataState.get(server).getOrCreate(bob.method_5667());
        assertEquals(3, data.getGamesPlayed());
        assertEquals(2, data.getWins());
        assertEquals(200, data.getGold());
        assertEquals(100, data.getXp());
    }

    @Test
    void levelRuleAndFullInventoryDropsTheBook() {
        assertEquals(0, XpManager.levelFor(99));
        assertEquals(1, XpManager.levelFor(100));
        assertEquals(12, XpManager.levelFor(1250));

        class_3222 bob = server.join("Bob");
        // Full stacks in all 36 slots leave no room, so the book lands in the dropped list instead
        // of the inventory.
        for (int i = 0; i < 36; i++) bob.method_31548().method_5447(i, new class_1799(class_1802.field_8429, 64));
        server.tick(1);
        assertEquals(0, achievementBooks(bob));
        assertEquals(1, bob.dropped.size());
        assertEquals(AchievementsBook.BOOK_AUTHOR, bob.dropped.get(0).method_57824(class_9334.field_49606).comp_2420());
    }
}
