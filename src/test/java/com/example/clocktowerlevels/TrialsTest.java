/*
 * Drives each dream trial through Carol, sent into Bob's dream built from TRIALS_CONFIG, by
 * pressing blocks, moving her, spawning arrows and ticking, then reads chat, HUD payloads, Dream
 * Coins and stored bests. In this copy template x gains 1000 and trial ids gain "@1", as in
 * "A1@1". Timed bests are stored in ticks: 41 ticks show as 2.05s.
 */
package com.example.clocktowerlevels;

import static org.junit.jupiter.api.Assertions.*;

import com.example.clocktowerlevels.dream.DreamCoinManager;
import com.example.clocktowerlevels.dream.DreamStateStore;
import com.example.clocktowerlevels.dream.trial.ArcheryTrial;
import com.example.clocktowerlevels.dream.trial.DreamTrialLeaderboard;
import com.example.clocktowerlevels.dream.trial.FishingTrial;
import com.example.clocktowerlevels.dream.trial.ParkourTrial;
import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking.DreamTrialHudPayload;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1531;
import net.minecraft.class_1665;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Carol is in Bob's dream (slot 1, 1000 blocks along x from the template). Trials keep their runs
 * by player for the life of the process, so each test has a Carol of its own.
 */
class TrialsTest {
    /**
     * Static so the count survives JUnit making a new instance per test; the pre-increment names
     * the players Carol1, Carol2 and so on.
     */
    static int carols;
    @TempDir Path dir;
    MinecraftServer server;
    class_3222 bob, carol;
    DreamStateStore store;

    @BeforeEach
    void start() throws Exception {
        Host.dreamConfig(dir, Host.TRIALS_CONFIG);
        server = Host.start(dir);
        bob = server.join("Bob");
        carol = server.join("Carol" + ++carols);
        server.tick(1);
        Host.sendToDream(carol, bob);
        store = DreamStateStore.get(server);
    }

    /**
     * A block is placed first so the use event finds one at that spot; the callback is then
     * invoked directly.
     */
    private void press(class_3222 player, int x, int y, int z) {
        class_2338 pos = new class_2338(x, y, z);
        player.method_51469().setBlock(pos, class_2246.field_10057);
        UseBlockCallback.EVENT.invoker().interact(player, player.method_51469(), class_1268.field_5808, new class_3965(pos));
    }

    private List<class_1531> targets() {
        // Every class_1531 in Carol's world inside a box far larger than the trial area; the
        // predicate accepts all.
        return carol.method_51469().method_8390(class_1531.class, new class_238(-1e6, -1e3, -1e6, 1e6, 1e3, 1e6), e -> true);
    }

    private void shoot(class_1531 target) {
        class_1665 arrow = new class_1665(carol.method_51469());
        arrow.method_5808(target.method_23317(), target.method_23318() + 1, target.method_23321(), 0f, 0f);
        carol.method_51469().method_8649(arrow);
    }

    /**
     * Message of the latest HUD payload; throws if Carol has received none.
     */
    private String hud() {
        List<DreamTrialHudPayload> huds = carol.receivedOf(DreamTrialHudPayload.class);
        return huds.get(huds.size() - 1).message();
    }

    @Test
    void startButtonsStartTheirTrialAndALockedOneSaysItsCost() {
        // P2's start (2, 65, 6) becomes (1002, 65, 6), and its unlockCost of 5 gives the locked
        // reply. The later presses land one block off their start spots, e.g. (1005, 66, 11)
        // against A1's (1004, 65, 10), and still start their trials.
        press(carol, 1002, 65, 6);
        assertTrue(Host.said(carol, "Locked. Unlock this trial at the Dream Trader for 5 Dream Coins."));
        press(carol, 1002, 65, 2);
        assertTrue(Host.said(carol, "Parkour P1 started"));
        press(carol, 1005, 66, 11);
        assertTrue(Host.said(carol, "Archery A1 started"));
        press(carol, 1013, 64, 3);
        assertTrue(Host.said(carol, "Fishing F1 started"));
    }

    @Test
    void archeryRoundCountsHitsPaysAndKeepsTheFasterBest() {
        press(carol, 1004, 65, 10);
        assertEquals(1, Host.count(carol, class_1802.field_8102));
        assertEquals(3, targets().size());
        server.tick(10);
        // Picked by its x of 1010.5 (template x 10, plus 1000, plus half a block), which stays put
        // while z changes.
        class_1531 moving = targets().stream().filter(t -> t.method_23317() == 1010.5).findFirst().orElseThrow();
        assertNotEquals(14.5, moving.method_23321(), "the moving target moves along z");
        assertEquals(1010.5, moving.method_23317());
        targets().forEach(this::shoot);
        server.tick(1);
        assertEquals(List.of(), targets());
        // Three hits pay 3 coins, and the best of 11 is the 10 waited ticks plus the 1 that scores
        // the hits.
        assertEquals(3, DreamCoinManager.get(server, carol.method_5667()));
        assertEquals(0, Host.count(carol, class_1802.field_8102), "kit removed");
        assertEquals(11, store.trialBest(carol.method_5667(), "A1@1"));

        press(carol, 1004, 65, 30);
        server.tick(30);
        targets().forEach(this::shoot);
        server.tick(1);
        assertEquals(6, DreamCoinManager.get(server, carol.method_5667()), "A3 pays 3 a target");
        // This round lasts 30 + 1 = 31 ticks, more than 11, so the stored best stays 11.
        press(carol, 1004, 65, 10);
        server.tick(30);
        targets().forEach(this::shoot);
        server.tick(1);
        assertEquals(11, store.trialBest(carol.method_5667(), "A1@1"), "a slower round keeps the best");
    }

    @Test
    void fishingGivesARodStartsOnItsSpotAndCountsCatches() {
        // unlockCost is changed in place to lock F1, then set back to 0 to unlock it without a
        // restart.
        store.trial("F1@1").unlockCost = 5;
        // Standing on F1's start (12, 64, 2, moved 1000 on x, at the block centre) starts fishing
        // with no press.
        carol.method_5808(1012.5, 64, 2.5, 0f, 0f);
        server.tick(100);
        assertEquals(1, carol.lines().stream().filter(l -> l.contains("Locked.")).count(), "not repeated every tick");
        store.trial("F1@1").unlockCost = 0;
        carol.method_31548().method_5447(carol.method_31548().field_7545, new class_1799(class_1802.field_8429, 3));
        server.tick(21);
        assertTrue(Host.said(carol, "Fishing F1 started"));
        assertEquals(" Fishing Rod", carol.method_5998(class_1268.field_5808).method_7964().getString().substring(7));
        assertEquals(3, Host.count(carol, class_1802.field_8429), "the held cod is kept");
        // Each direct catch adds 1 to the best, 1 coin and one field_8407 item.
        FishingTrial.awardCatch(carol);
        FishingTrial.awardCatch(carol);
        assertEquals(2, store.trialBest(carol.method_5667(), "F1@1"));
        assertEquals(2, DreamCoinManager.get(server, carol.method_5667()));
        assertEquals(2, Host.count(carol, class_1802.field_8407), "two Dream loot items");
    }

    @Test
    void parkourTimesTheRunPausesOutsideTheDreamAndPaysAtTheFinish() {
        press(carol, 1002, 65, 2);
        server.tick(20);
        assertEquals("Parkour P1 · 1.00s", hud());
        carol.method_48105(server.method_30002(), 0, 100, 0, java.util.Set.of(), 0f, 0f, false);
        server.tick(100);
        Host.sendToDream(carol, bob);
        server.tick(20);
        assertEquals("Parkour P1 · 2.00s", hud(), "time outside the dream does not count");
        // One block above P1's finish (10, 64, 2) in this copy; the run counts 20 + 20 + 1 = 41
        // ticks, read as 2.05s, and pays 5 coins.
        carol.method_5808(1010.5, 65, 2.5, 0f, 0f);
        server.tick(1);
        assertTrue(Host.said(carol, "New parkour best: 2.05s"));
        assertEquals(5, DreamCoinManager.get(server, carol.method_5667()));
        assertEquals(41, store.trialBest(carol.method_5667(), "P1@1"));

        press(carol, 1002, 65, 2);
        assertEquals(1, Host.count(carol, class_1802.field_8077));
        // After an off-hand use, the slot holding the field_8077 item given at the start is
        // selected and used from the main hand, which ends the run, removes the item and empties
        // the HUD.
        UseItemCallback.EVENT.invoker().interact(carol, carol.method_51469(), class_1268.field_5810);
        carol.method_31548().field_7545 = carol.method_31548().field_7547.indexOf(carol.method_31548().field_7547.stream()
            .filter(s -> s.method_31574(class_1802.field_8077)).findFirst().orElseThrow());
        UseItemCallback.EVENT.invoker().interact(carol, carol.method_51469(), class_1268.field_5808);
        assertTrue(Host.said(carol, "Parkour run ended."));
        assertEquals(0, Host.count(carol, class_1802.field_8077));
        assertEquals("", hud());
    }

    @Test
    void simonSaysGrowsEachStepAndAWrongPressOrAPauseEndsTheRound() {
        // Simon's buttons sit at template x 20 to 22, so button k is at x 1019 + k; pressing the
        // first starts the round, and the HUD lists the sequence after "press: ".
        press(carol, 1020, 65, 2);
        for (int step = 1; step <= 2; step++) {
            for (String b : hud().substring(hud().indexOf("press: ") + 7).split(" ")) press(carol, 1019 + Integer.parseInt(b), 65, 2);
        }
        assertTrue(hud().contains("step 3"));
        String sequence = hud().substring(hud().indexOf("press: ") + 7);
        assertEquals(3, sequence.split(" ").length);
        // (d % 3) + 1 always names another button: 1 gives 2, 2 gives 3, 3 gives 1.
        press(carol, 1019 + (Integer.parseInt(sequence.substring(0, 1)) % 3) + 1, 65, 2);
        assertTrue(Host.said(carol, "Wrong button · new puzzle best: 2 steps"));
        assertEquals(2, store.trialBest(carol.method_5667(), "simon_1@1"));

        press(carol, 1020, 65, 2);
        server.tick(201);
        assertTrue(Host.said(carol, "Too slow · puzzle over: 0 steps"));
        assertEquals(2, store.trialBest(carol.method_5667(), "simon_1@1"), "a lower score keeps the best");
    }

    @Test
    void leaderboardsRankTopFiveAndAreRespawnedForEverySpot() {
        // Fake players get parkour bests of 100 × i ticks in slots 1 to 6; the P1@1 board still
        // ranks the 200-tick best from slot 2, so it draws on other slots. Their names print as
        // the first eight hex digits of the UUID.
        for (int i = 1; i <= 6; i++) {
            store.setTrialBest(new java.util.UUID(0, i), "P1@" + i, 100L * i);
            store.setTrialBest(new java.util.UUID(1, i), "simon_1@1", i);
        }
        store.setTrialBest(carol.method_5667(), "P1@1", 150L);
        String parkour = DreamTrialLeaderboard.buildSnapshot(server, "parkour:P1@1");
        assertTrue(parkour.startsWith("Parkour P1\nTop Times\n1. 00000000 - 5.00s\n2. " + carol.method_7334().getName() + " - 7.50s\n3. 00000000 - 10.00s"), parkour);
        assertEquals(7, parkour.split("\n").length, "title, heading and five places");
        // The key is given as SIMON_1 and still finds the simon_1 scores, highest first.
        String puzzle = DreamTrialLeaderboard.buildSnapshot(server, "puzzle:SIMON_1");
        assertTrue(puzzle.startsWith("Simon Says\nHighest Scores\n1. 00000000 - 6 steps\n2. 00000000 - 5 steps"), puzzle);

        server.commandLog.clear();
        server.runConsole("newgame");
        // Both leaderboard spots are at template x 0, y 66, so each display is summoned at x 1000
        // in this copy.
        assertEquals(2, server.commandLog.stream().filter(c -> c.contains("summon minecraft:text_display 1000.000 66.000")).count());
        assertTrue(server.commandLog.stream().anyMatch(c -> c.contains("2. " + carol.method_7334().getName() + " - 7.50s")));
        assertEquals(5, server.commandLog.stream().filter(c -> c.contains("kill @e[type=minecraft:text_display")).count());
    }
}
