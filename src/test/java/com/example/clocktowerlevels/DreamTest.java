/*
 * Covers the sleep-to-dream cycle in a started mansion game. A player tagged into the seat owner's
 * night room grows tired, fades out and is sent into the owner's generated dream. They come back
 * on waking, at night's end or after rejoining. start writes a config with short delays and starts
 * a fresh server. It then registers room.bob as seat 1's night room from Alice's position and
 * makes Bob seat 1's owner during the night phase. It also gives Carol 3 cod, so inventory swaps
 * show up as cod counts. fallAsleep tags a player into the room and ticks until the dream teleport
 * happens. The helpers count entry fades and look for clearing fades among received payloads.
 */
package com.example.clocktowerlevels;

import static org.junit.jupiter.api.Assertions.*;

import com.example.clocktowerlevels.dream.DreamInventoryGuard;
import com.example.clocktowerlevels.dream.DreamStateStore;
import com.example.clocktowerlevels.dream.DreamTeleportManager;
import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking.DreamFadePayload;
import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking.DreamHudPayload;

import java.nio.file.Path;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Alice is the storyteller, Bob owns seat 1 (room.bob), Carol sleeps in Bob's room. */
class DreamTest {
    /**
     * Delays are in seconds at 20 ticks each: 2 s to become tired is 40 ticks. The template's
     * spawn, trial start and leaderboard are given in template coordinates. Dream generation
     * clones the template 1000 blocks along x, so spawnX 8 lands at 1008.5, startX 2 at 1002 and
     * the leaderboard's x 4 at 1004.0.
     */
    static final String CONFIG = """
        {"sleepDelaySeconds": 2, "tiredToSleepDelaySeconds": 1, "postStorytellerSleepDelaySeconds": 1, "fadeDurationTicks": 10,
         "template": {"spawnX": 8, "spawnY": 65, "spawnZ": 8,
           "trials": [{"id": "P1", "type": "parkour", "hasStart": true, "startX": 2, "startY": 65, "startZ": 2}],
           "leaderboards": [{"type": "parkour", "trialId": "P1", "x": 4, "y": 66, "z": 4}]}}
        """;

    @TempDir Path dir;
    MinecraftServer server;
    class_3222 alice, bob, carol;

    @BeforeEach
    void start() throws Exception {
        Host.dreamConfig(dir, CONFIG);
        server = Host.start(dir);
        alice = server.join("Alice");
        alice.permissionLevel = 4;
        bob = server.join("Bob");
        carol = server.join("Carol");
        server.tick(1);
        server.runCommand(alice, "clevel forcestart mansion");
        // Alice stands at x 5.5 when the night room is registered; woken and returning dreamers
        // later reappear at that same x.
        alice.method_5808(5.5, 64, 5.5, 90f, 0f);
        server.runCommand(alice, "clevel nightroom mansion 1 room.bob");
        server.runConsole("tag Bob add clock.player1");
        server.runConsole("tag Bob add clock.night-phase");
        // The 3 cod let every later test tell the main inventory, with cod, apart from the dream
        // inventory, without them.
        carol.method_31548().method_7394(new class_1799(class_1802.field_8429, 3));
    }

    private boolean inDream(class_3222 p) {
        return DreamTeleportManager.isInDream(p);
    }

    private static boolean clearedSince(class_3222 p, int from) {
        // Only payloads at or after index from are searched, so a clearing fade sent before that
        // point is ignored.
        return p.received.stream().skip(from).anyMatch(o -> o instanceof DreamFadePayload f && f.clear());
    }

    private static long entries(class_3222 p) {
        // Every non-clearing fade marks one dream entry, so this count is the number of times the
        // player fell asleep.
        return p.receivedOf(DreamFadePayload.class).stream().filter(f -> !f.clear()).count();
    }

    private void fallAsleep(class_3222 p) throws InterruptedException {
        server.runConsole("tag " + p.method_7334().getName() + " add room.bob");
        // tickUntil advances the server until the predicate holds, so the elapsed tick count
        // afterwards measures the whole tired-then-fade delay.
        Host.tickUntil(server, () -> inDream(p));
    }

    @Test
    void sleeperInAutoroomIsSentIntoTheOwnersGeneratedDream() throws Exception {
        long start = server.method_3780();
        fallAsleep(carol);
        assertTrue(server.method_3780() - start >= 85, "tired after 2 s, asleep 1 s later, after the fade");
        assertTrue(carol.receivedOf(DreamHudPayload.class).stream().anyMatch(h -> h.message().equals("You begin to feel tired...")));
        DreamFadePayload fade = carol.receivedOf(DreamFadePayload.class).stream().filter(f -> !f.clear()).findFirst().orElseThrow();
        assertEquals("Entering the Dream World...", fade.text());
        // A clearing fade after the entry fade would reveal the screen before the teleport; none
        // may appear from the entry fade onward.
        assertFalse(clearedSince(carol, carol.received.indexOf(fade)), "the fade is not cleared before the teleport");
        assertEquals(1008.5, carol.method_23317());
        assertEquals(0, Host.count(carol, class_1802.field_8429), "main inventory swapped out");
        assertTrue(server.commandLog.contains("execute as Carol at Carol run function clock:give-script-book"));
        // The template region 0..63 × 0..127 × 0..63 is cloned into the dream dimension at x 1000,
        // which is where the 1000 offsets in the store come from.
        assertTrue(server.commandLog.contains("execute in clocktower_levels:dream run clone 0 0 0 63 127 63 1000 0 0"));

        DreamStateStore store = DreamStateStore.get(server);
        assertEquals(1002, store.trial("P1@1").startX);
        assertEquals(1004.0, store.trialLeaderboardSpots().get("parkour:P1@1").x);
        // Bob is seat 1, so his dream takes slot 1 and its trial is stored as P1@1.
        assertEquals(1, store.owner(bob.method_5667()).slot);

        fallAsleep(bob);
        // Bob sleeping into his own dream must reuse the generated trial and not clone again, so
        // the clone command still appears only once.
        assertEquals(1, store.trials().size(), "an owner's dream is generated once");
        assertEquals(1, server.commandLog.stream().filter(c -> c.contains(" run clone ")).count());
    }

    @Test
    void creativeStorytellerWakesDreamersWhoFallAsleepOnceAfterItLeaves() throws Exception {
        fallAsleep(carol);
        // The storyteller tag, the room tag and creative mode together are what wake Carol within
        // a single tick.
        server.runConsole("tag Alice add clock.storyteller");
        server.runConsole("tag Alice add room.bob");
        server.runConsole("gamemode creative Alice");
        // The payload count is recorded before waking so the no-clear check below looks only at
        // what came after the wake.
        int woke = carol.received.size();
        server.tick(1);
        assertFalse(inDream(carol));
        assertEquals(5.5, carol.method_23317());
        assertEquals(3, Host.count(carol, class_1802.field_8429), "main inventory back");
        assertTrue(carol.receivedOf(DreamHudPayload.class).stream().anyMatch(h -> h.message().equals("You wake up suddenly!")));

        server.tick(100);
        // Over 100 ticks with the storyteller still in the room, Carol has entered the dream only
        // once.
        assertEquals(1, entries(carol), "no second sleep while the storyteller stays");
        assertFalse(clearedSince(carol, woke), "the wake message is not wiped");
        server.runConsole("tag Alice remove room.bob");
        long left = server.method_3780();
        Host.tickUntil(server, () -> inDream(carol));
        long took = server.method_3780() - left;
        // Once the storyteller leaves, the wait is bounded to 65–74 ticks, which the message
        // describes as a 1 s wait, 1 s of tiredness and then the fade.
        assertTrue(took >= 65 && took < 75, "1 s, tired 1 s, then the fade: " + took);
        server.tick(100);
        assertEquals(2, entries(carol), "one entry after the storyteller leaves");
        // The store records the dimension Carol slept in, mansion, as the place to send her back
        // to.
        assertEquals("clocktower:mansion", DreamStateStore.get(server).getPlayerState(carol.method_5667()).sourceDimension);
    }

    @Test
    void nightEndReturnsDreamersWithTheirInventory() throws Exception {
        fallAsleep(carol);
        // This book is picked up inside the dream, so it belongs to the dream inventory and must
        // not follow her out.
        carol.method_31548().method_7394(new class_1799(class_1802.field_8407));
        int fades = carol.receivedOf(DreamFadePayload.class).size();
        // Removing the owner's night-phase tag ends the night, and dreamers are returned within
        // one tick.
        server.runConsole("tag Bob remove clock.night-phase");
        server.tick(1);
        assertFalse(inDream(carol));
        assertEquals("clocktower:mansion", carol.method_51469().method_27983().method_29177().toString());
        assertEquals(3, Host.count(carol, class_1802.field_8429));
        assertEquals(0, Host.count(carol, class_1802.field_8407), "dream items stay in the dream");
        // The exit sends a clearing fade after the fades counted so far, so the client's overlay
        // is removed.
        assertTrue(carol.receivedOf(DreamFadePayload.class).stream().skip(fades).anyMatch(DreamFadePayload::clear));

        server.runConsole("tag Bob add clock.night-phase");
        long night = server.method_3780();
        // The wait ends on the second HUD payload. It must take at least the full 2 s sleep delay,
        // 40 ticks, and under 45. Leaving the dream at night's end therefore does not shorten the
        // next night's wait.
        Host.tickUntil(server, () -> carol.receivedOf(DreamHudPayload.class).size() == 2);
        long took = server.method_3780() - night;
        assertTrue(took >= 40 && took < 45, "the next night waits the full sleep delay: " + took);
    }

    @Test
    void disconnectInTheDreamKeepsTheDreamInventoryAndReturnsOnRejoin() throws Exception {
        fallAsleep(carol);
        carol.method_31548().method_7394(new class_1799(class_1802.field_8407));
        server.leave(carol);
        // Leaving while in the dream saves the dream inventory, here the single book, in the
        // store.
        assertEquals(1, DreamStateStore.get(server).getPlayerState(carol.method_5667()).dreamInventory.size(), "dream inventory saved");
        // Dropping the room tag before rejoining keeps Carol from falling asleep again straight
        // away, so the return can be checked on its own.
        carol.method_5752().remove("room.bob");
        server.join("Carol");
        // Within 21 ticks of rejoining, Carol is out of the dream, back at x 5.5 and holding her 3
        // cod.
        server.tick(21);
        assertFalse(inDream(carol));
        assertEquals(5.5, carol.method_23317());
        assertEquals(3, Host.count(carol, class_1802.field_8429));
        fallAsleep(carol);
        // Sleeping again restores the book saved at disconnect into her dream inventory.
        assertEquals(1, Host.count(carol, class_1802.field_8407), "the dream inventory comes back in the dream");
    }

    @Test
    void playersInTheDreamTakeNoDamage() throws Exception {
        class_1282 fall = new class_1282("fall");
        // The ALLOW_DAMAGE invoker returns whether the damage may go ahead. The same fall damage
        // is allowed while awake and refused once Carol is in the dream.
        assertTrue(ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(carol, fall, 4f));
        fallAsleep(carol);
        assertFalse(ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(carol, fall, 4f));
    }

    @Test
    void changingRoomsRestartsTheTimer() throws Exception {
        server.runConsole("tag Carol add room.bob");
        // 25 ticks in Bob's room is under the 40-tick sleep delay.
        server.tick(25);
        bob.method_5808(20.5, 64, 20.5, 0f, 0f);
        server.runCommand(alice, "clevel nightroom mansion 2 room.dave");
        class_3222 dave = server.join("Dave");
        server.runConsole("tag Dave add clock.player2");
        server.runConsole("tag Carol remove room.bob");
        server.runConsole("tag Carol add room.dave");
        server.tick(25);
        // Carol spent 50 ticks in rooms, which is over 40, but only 25 in Dave's room, so no tired
        // message has come. The timer restarts when she changes rooms rather than carrying over.
        assertTrue(carol.receivedOf(DreamHudPayload.class).isEmpty(), "50 ticks in rooms, but 25 in this one");
        Host.tickUntil(server, () -> inDream(carol));
        // The dream she ends up in belongs to Dave, the owner of the room she was in last.
        assertEquals(dave.method_5667(), DreamStateStore.get(server).getPlayerState(carol.method_5667()).owner);
    }

    @Test
    void secondEntryKeepsTheSavedMainInventoryAndTheStoreSurvivesARestart() throws Exception {
        fallAsleep(carol);
        // A second onEnterDream while already in the dream must not overwrite the saved main
        // inventory with the dream one.
        DreamInventoryGuard.onEnterDream(carol);
        // Host.restart replaces the server, so the store is fetched again from the new one to
        // prove the state was persisted.
        server = Host.restart(server, dir);
        DreamStateStore store = DreamStateStore.get(server);
        assertTrue(store.getPlayerState(carol.method_5667()).inDream);
        assertEquals(2, store.getPlayerState(carol.method_5667()).mainInventory.size(), "the cod and the book");
        assertEquals(1002, store.trial("P1@1").startX);
        assertEquals(1, store.owner(bob.method_5667()).slot);
        // Exiting after the restart still restores the original 3 cod from the persisted main
        // inventory.
        DreamInventoryGuard.onExitDream(carol);
        assertEquals(3, Host.count(carol, class_1802.field_8429));
    }
}
