/*
 * Runs a whole game's life cycle through commands and ticks. A map vote is opened from a book and
 * counted down to a teleport. forcestart starts at once, end goes through postgame back to the
 * lobby, and lobby and hardreset return early. Alongside this, the tests follow how map dimensions
 * are restored from pristine copies. Each test gets a fresh server and directory, with Alice as an
 * operator and Bob as a plain player. files() writes fake region files into the pristine and live
 * map folders, so a restore or snapshot shows up as a file's text changing. Pending wipes in
 * RecoveryState carry work across a map start or a server restart.
 */
package com.example.clocktowerlevels;

import static org.junit.jupiter.api.Assertions.*;

import com.example.clocktowerlevels.game.flow.GamePhase;
import com.example.clocktowerlevels.game.flow.GameState;
import com.example.clocktowerlevels.game.flow.MapVoteBook;
import com.example.clocktowerlevels.game.flow.RecoveryState;
import com.example.clocktowerlevels.game.maps.BotcMap;
import com.example.clocktowerlevels.book.AchievementsBook;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9302;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GameFlowTest {
    @TempDir Path dir;
    MinecraftServer server;
    class_3222 alice, bob;

    @BeforeEach
    void start() throws Exception {
        server = Host.start(dir);
        alice = server.join("Alice");
        alice.permissionLevel = 4;
        bob = server.join("Bob");
        server.tick(2);
    }

    private static String world(class_3222 p) {
        return p.method_51469().method_27983().method_29177().toString();
    }

    private static String bookAuthors(class_3222 p) {
        // Each slot with a field_49606 component contributes its comp_2420 value followed by ';'.
        // A string of just one author and a semicolon therefore means exactly one such book is
        // held.
        StringBuilder sb = new StringBuilder();
        class_1661 inv = p.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_9302 c = inv.method_5438(i).method_57824(class_9334.field_49606);
            if (c != null) sb.append(c.comp_2420()).append(';');
        }
        return sb.toString();
    }

    private Path live(String map) {
        // The live map's single region file sits under the world's clocktower dimension folder for
        // that map id.
        return dir.resolve("world/dimensions/clocktower/" + map + "/region/r.0.0.mca");
    }

    private void files(String map, String pristine, String live) throws Exception {
        // A null pristine skips the template, so a restore or snapshot has nothing to copy from
        // for that map.
        if (pristine != null) {
            Files.createDirectories(dir.resolve("pristine-maps/" + map + "/region"));
            Files.writeString(dir.resolve("pristine-maps/" + map + "/region/r.0.0.mca"), pristine);
        }
        Files.createDirectories(live(map).getParent());
        Files.writeString(live(map), live);
    }

    @Test
    void mapVoteRunsFromBookToMap() {
        server.runCommand(alice, "newgame");
        assertEquals(GamePhase.VOTING, GameState.get().phase());
        assertTrue(bookAuthors(bob).contains(MapVoteBook.BOOK_AUTHOR));
        // Votes are kept per player: Bob's second vote replaces his first, so Village ends with 2
        // and Cave with none.
        server.runCommand(alice, "cvote village");
        server.runCommand(bob, "cvote cave");
        server.runCommand(bob, "cvote village");
        server.runCommand(bob, "cvote nowhere");
        // A second newgame while voting is open is refused and names the current phase.
        server.runCommand(alice, "newgame");
        assertTrue(Host.said(alice, "Vote cast: Village"));
        assertTrue(Host.said(bob, "Vote changed to: Village"));
        assertTrue(Host.said(bob, "Unknown map: nowhere"));
        assertTrue(Host.said(alice, "Can't start vote: game is in phase VOTING"));

        // 620 ticks lets the vote close. Countdown lines are sent at 10, 5, 3, 2 and 1 seconds
        // left, in that order.
        server.tick(620);
        assertEquals(List.of("Vote closing in 10s", "Vote closing in 5s", "Vote closing in 3s", "Vote closing in 2s", "Vote closing in 1s"),
            bob.lines().stream().map(l -> l.replace("chat: ", "")).filter(l -> l.startsWith("Vote closing")).toList());
        assertTrue(Host.said(bob, "WINNER: Village"));
        assertTrue(Host.said(bob, "Village: 2 votes"));
        // The vote book is taken back once the winner is announced.
        assertFalse(bookAuthors(bob).contains(MapVoteBook.BOOK_AUTHOR));
        assertEquals(GamePhase.PLAYING, GameState.get().phase());
        assertEquals("clocktower:village", world(bob));
        assertEquals(64, bob.method_23318());
        assertEquals(class_1934.field_9216, bob.field_13974.method_14257());

        // After the map starts, voting is closed and further votes are rejected.
        server.runCommand(bob, "cvote cave");
        assertTrue(Host.said(bob, "Voting is not open."));
    }

    @Test
    void voteWithoutVotesDefaultsToMansionAndATieGoesToTheFirstMap() {
        server.runCommand(alice, "newgame");
        server.tick(620);
        // With no votes at all the winner falls back to Mansion.
        assertTrue(Host.said(bob, "No votes cast — defaulting to Mansion."));
        assertEquals("clocktower:mansion", world(bob));

        server.runCommand(alice, "clevel lobby");
        server.runCommand(alice, "newgame");
        // A one-to-one tie between Cave and Village ends with the game in Village.
        server.runCommand(alice, "cvote cave");
        server.runCommand(bob, "cvote village");
        server.tick(620);
        assertEquals("clocktower:village", world(bob));
    }

    @Test
    void dirtyMapIsRestoredBeforeTeleportAndAFailedWipeStaysPending() throws Exception {
        files("mansion", "pristine", "dirty");
        // An extra region file checks that the restore replaces the whole region folder, not just
        // the matching file.
        Files.writeString(live("mansion").resolveSibling("junk.mca"), "junk");
        RecoveryState.get(server).addPendingWipe("mansion");
        // Bob is placed in the mansion dimension so the test can check that players are moved out
        // before it is wiped.
        bob.method_48105(server.method_3847(BotcMap.byId("mansion").worldKey), 0, 64, 0, Set.of(), 0f, 0f, false);

        server.runCommand(alice, "clevel forcestart mansion");
        // Right after the command, with no tick run, Bob is already in the overworld; the restore
        // runs later and he is sent to the mansion once it finishes.
        assertEquals("minecraft:overworld", world(bob), "evacuated before the wipe");
        assertTrue(Host.said(alice, "Restoring Mansion from pristine template"));
        Host.tickUntil(server, () -> world(bob).equals("clocktower:mansion"));
        assertEquals("pristine", Files.readString(live("mansion")));
        assertFalse(Files.exists(live("mansion").resolveSibling("junk.mca")));
        assertFalse(RecoveryState.get(server).hasPendingWipe("mansion"));

        server.runCommand(alice, "clevel lobby");
        // Cave has a live file but no pristine copy, so the wipe has nothing to restore from.
        files("cave", null, "dirty");
        RecoveryState.get(server).addPendingWipe("cave");
        server.runCommand(alice, "clevel forcestart cave");
        Host.tickUntil(server, () -> world(bob).equals("clocktower:cave"));
        // The game still starts in Cave after the failed wipe; a warning is shown and the wipe
        // stays pending for a later start.
        assertTrue(Host.said(bob, "WARNING: dimension wipe failed"));
        assertTrue(RecoveryState.get(server).hasPendingWipe("cave"));
    }

    @Test
    void forcestartStartsTheMapAtOnce() {
        server.runCommand(alice, "clevel forcestart nowhere");
        assertTrue(Host.said(alice, "Unknown map: nowhere"));
        server.runCommand(alice, "clevel forcestart cave");
        assertEquals(GamePhase.PLAYING, GameState.get().phase());
        assertEquals("clocktower:cave", world(alice));
        server.runCommand(bob, "clevel forcestart village");
        // Bob is not an operator, so his forcestart is ignored and he stays in Cave.
        assertEquals("clocktower:cave", world(bob), "only the storyteller may force a start");
    }

    @Test
    void endRunsDiscussionTimeThenReturnsToLobbyAndWipesTheMap() throws Exception {
        files("village", "pristine", "dirty");
        server.runCommand(alice, "clevel forcestart village");
        // Cod given during play checks that the lobby return clears game items.
        bob.method_31548().method_7394(new class_1799(class_1802.field_8429, 5));
        server.runCommand(alice, "clevel end");
        assertEquals(GamePhase.POSTGAME, GameState.get().phase());
        assertTrue(Host.said(bob, "DISCUSSION TIME"));

        // 6020 ticks is just over 301 s at 20 ticks a second. It covers the postgame countdown,
        // whose lines come at 60, 30 and 10 seconds before the lobby.
        server.tick(6020);
        assertEquals(List.of("Returning to lobby in 60s", "Returning to lobby in 30s", "Returning to lobby in 10s"),
            bob.lines().stream().map(l -> l.replace("chat: ", "")).filter(l -> l.matches("Returning to lobby in \\d+s")).toList());
        assertEquals(GamePhase.LOBBY, GameState.get().phase());
        assertEquals("minecraft:overworld", world(bob));
        assertEquals(100, bob.method_23318());
        assertEquals(class_1934.field_9216, bob.field_13974.method_14257());
        // The lobby leaves Bob with only the achievements book, and the next loop checks that no
        // cod is left in any slot.
        assertEquals(AchievementsBook.BOOK_AUTHOR + ";", bookAuthors(bob));
        for (int i = 0; i < bob.method_31548().method_5439(); i++) assertFalse(bob.method_31548().method_5438(i).method_31574(class_1802.field_8429));
        // The map wipe finishes after the lobby return, so the test ticks until it is no longer
        // pending.
        Host.tickUntil(server, () -> !RecoveryState.get(server).hasPendingWipe("village"));
        assertEquals("pristine", Files.readString(live("village")));
    }

    @Test
    void lobbyReturnsAtOnceAndHardresetQueuesTheWipeForTheNextStart() {
        server.runCommand(alice, "clevel forcestart village");
        server.runCommand(alice, "clevel lobby");
        assertEquals(GamePhase.LOBBY, GameState.get().phase());
        assertEquals("minecraft:overworld", world(bob));

        server.runCommand(alice, "clevel forcestart cave");
        // hardreset goes to the lobby with no current map. It queues wipes both for the named map,
        // mansion, and for the map that was running, cave, and asks for a restart.
        server.runCommand(alice, "clevel hardreset mansion");
        assertEquals(GamePhase.LOBBY, GameState.get().phase());
        assertNull(GameState.get().currentMap());
        assertTrue(RecoveryState.get(server).hasPendingWipe("mansion"));
        assertTrue(RecoveryState.get(server).hasPendingWipe("cave"));
        assertTrue(Host.said(alice, "restart the server"));
    }

    @Test
    void startupRecoveryWipesTheMapLeftActiveAndDropsUnknownIds() throws Exception {
        files("village", "pristine", "dirty");
        server.runCommand(alice, "clevel forcestart village");
        // atlantis is not a known map id, so restart recovery must drop it from the pending set.
        RecoveryState.get(server).addPendingWipe("atlantis");
        server = Host.restart(server, dir);

        // After a restart the game is back in the lobby, and the village left active becomes a
        // pending wipe that is carried out in later ticks.
        assertEquals(GamePhase.LOBBY, GameState.get().phase());
        assertFalse(RecoveryState.get(server).hasPendingWipe("atlantis"));
        assertTrue(RecoveryState.get(server).hasPendingWipe("village"));
        Host.tickUntil(server, () -> !RecoveryState.get(server).hasPendingWipe("village"));
        assertEquals("pristine", Files.readString(live("village")));
    }

    @Test
    void playerRejoiningInAGameMapDuringTheLobbyIsReturned() {
        // Bob is left inside a game map while no game is running, so rejoining must move him out.
        bob.method_48105(server.method_3847(BotcMap.byId("mansion").worldKey), 3, 64, 3, Set.of(), 0f, 0f, false);
        server.leave(bob);
        server.join("Bob");
        server.tick(3);
        assertEquals("minecraft:overworld", world(bob));
        assertTrue(Host.said(bob, "Welcome back!"));
        assertEquals(AchievementsBook.BOOK_AUTHOR + ";", bookAuthors(bob));
    }

    @Test
    void spawnsSurviveARestartAndSnapshotCopiesTheLiveMap() throws Exception {
        alice.method_5808(10.5, 70, -4.5, 90f, 0f);
        server.runCommand(alice, "clevel setspawn village");
        alice.method_5808(1.5, 80, 1.5, 45f, 0f);
        server.runCommand(alice, "clevel setlobby");
        // Spawns set before the restart must be loaded again: Bob starts Village at x 10.5 facing
        // yaw 90 and returns to the lobby at y 80, not the default 100.
        server = Host.restart(server, dir);
        // Restart replaces the server, so the players rejoin and Alice's operator level is granted
        // again.
        alice = server.join("Alice");
        alice.permissionLevel = 4;
        bob = server.join("Bob");
        server.runCommand(alice, "clevel forcestart village");
        assertEquals(10.5, bob.method_23317());
        assertEquals(90f, bob.method_36454());
        server.runCommand(alice, "clevel lobby");
        assertEquals(80, bob.method_23318());

        files("cave", null, "built");
        // A snapshot copies the live map's files into pristine-maps and reports when it is done,
        // so the test ticks until the message arrives.
        server.runCommand(alice, "clevel snapshot cave");
        Host.tickUntil(server, () -> Host.said(alice, "Snapshot of Cave saved"));
        assertEquals("built", Files.readString(dir.resolve("pristine-maps/cave/region/r.0.0.mca")));
        // This test writes no live files for mansion, so its snapshot reports failure.
        server.runCommand(alice, "clevel snapshot mansion");
        Host.tickUntil(server, () -> Host.said(alice, "Snapshot of Mansion failed"));
    }
}
