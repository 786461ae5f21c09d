/*
 * Drives the server-side networking send methods and checks what the in-process client then draws
 * or opens. Each check reads the HUD by rendering one frame and collecting its strings. The
 * server, Alice's player and the client are static and set up once, so all tests share them. Each
 * test clears the HUD or screen it opened before the next one runs.
 */
package com.example.clocktowerlevels;

import static org.junit.jupiter.api.Assertions.*;

import com.example.clocktowerlevels.client.DreamTraderScreen;
import com.example.clocktowerlevels.client.RoleRevealScreen;
import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_4185;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Server and client in one process; the client plays as Alice, the first to join. */
class ClientTest {
    @TempDir static Path dir;
    static MinecraftServer server;
    static class_3222 alice;
    static final class_310 client = class_310.method_1551();

    @BeforeAll
    static void start() throws Exception {
        server = Host.start(dir);
        alice = server.join("Alice");
        server.tick(1);
    }

    private static List<String> hud() {
        // A new frame is rendered on every call, so repeated calls see time-based changes such as
        // the fade overlay's growing opacity.
        return client.renderFrame().strings();
    }

    @Test
    void dreamHudFadeAndTrialHudAreDrawnUntilCleared() {
        // No tick runs between a send and its check, so these assertions expect the payload to be
        // handled on the client by the time the send method returns.
        ClocktowerLevelsNetworking.sendDreamHud(alice, "Dream Trader · 4 Dream Coins", 100);
        assertTrue(hud().contains("Dream Trader · 4 Dream Coins"));
        ClocktowerLevelsNetworking.sendDreamTrialHud(alice, "Archery A1 · 3.00s", 25);
        ClocktowerLevelsNetworking.sendDreamFade(alice, "Entering the Dream World...", 1, 200);
        // The fade's text shows once the overlay is a quarter opaque, 50 ms into a one-tick fade.
        long until = System.currentTimeMillis() + 2000;
        while (!hud().contains("Entering the Dream World...") && System.currentTimeMillis() < until) Thread.onSpinWait();
        // The trial HUD and the fade text must be drawn in the same frame; the drawn list is the
        // failure message, so a failure shows what was on screen instead.
        assertTrue(hud().containsAll(List.of("Archery A1 · 3.00s", "Entering the Dream World...")), hud().toString());

        ClocktowerLevelsNetworking.clearDreamTrialHud(alice);
        // Clearing the trial HUD removes only that line; the dream HUD and the fade are checked
        // separately below.
        assertFalse(hud().contains("Archery A1 · 3.00s"));
        ClocktowerLevelsNetworking.sendDreamTrialHud(alice, "Parkour P1 · 1.00s", 25);
        // The trial HUD sent just before this call must also disappear, so clearDreamEffects wipes
        // the dream HUD, the fade and the trial line together, and the frame draws no strings at
        // all.
        ClocktowerLevelsNetworking.clearDreamEffects(alice);
        assertEquals(List.of(), hud());
    }

    @Test
    void phaseSignShowsNightAndClearHidesIt() {
        ClocktowerLevelsNetworking.sendPhaseSign(alice, "night", 2);
        assertTrue(hud().contains("Night 2"));
        // The phase "clear" with night number 0 hides the sign rather than drawing a new one.
        ClocktowerLevelsNetworking.sendPhaseSign(alice, "clear", 0);
        assertFalse(hud().contains("Night 2"));
    }

    @Test
    void roleRevealOpensItsScreen() {
        ClocktowerLevelsNetworking.sendRoleReveal(alice, "Townsfolk", "Washerwoman", "You start knowing that 1 of 2 players is a Townsfolk.");
        // field_1755 holds the client's open screen here; the buy test later checks that it
        // becomes null once a button closes the shop.
        assertInstanceOf(RoleRevealScreen.class, client.field_1755);
        assertTrue(hud().containsAll(List.of("Townsfolk", "Washerwoman", "You start knowing that 1 of 2 players is a Townsfolk.")));
        // The client is shared by every test, so this call runs before the test ends to keep the
        // reveal screen from carrying over into later tests.
        client.method_1507(null);
    }

    @Test
    void traderShopButtonsBuyAsThePlayer() {
        ClocktowerLevelsNetworking.sendDreamTraderShop(alice, 3, 1, List.of("rod Rod tier 2 (20 coins)", "unlock:A2 Unlock A2 (15 coins)"));
        DreamTraderScreen screen = assertInstanceOf(DreamTraderScreen.class, client.field_1755);
        assertTrue(hud().contains("Dream Coins: 3 · Rod tier: 1"));
        // Each option gets one button labelled with the option text after its leading key ("rod"),
        // and no other children, so two options give exactly two.
        assertEquals("Rod tier 2 (20 coins)", ((class_4185) screen.children.get(0)).method_25369().getString());
        assertEquals(2, screen.children.size());
        ((class_4185) screen.children.get(0)).method_25306();
        // Pressing the button closes the shop and buys as Alice on the server. The charge follows
        // the server's own price, 10 coins, not the 20 in the label or the tier 1 the payload
        // claimed. Alice has 0 coins, so the purchase is refused in chat.
        assertNull(client.field_1755);
        assertTrue(Host.said(alice, "Not enough Dream Coins: 10 needed, you have 0."));
    }
}
