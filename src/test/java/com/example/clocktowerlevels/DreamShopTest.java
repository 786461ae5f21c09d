/*
 * Exercises the dream economy from inside Bob's dream: selling to a tagged trader, buying rod
 * tiers and trial unlocks through the dreamtrader command, fisherman quests, and the operator
 * dream commands. Before each test, start writes the trials config, starts a fresh server and
 * joins three players, so Alice is an operator and Carol is not. It then sends Carol and Alice
 * into Bob's dream. The tests fire the Fabric use-entity and use-block events directly instead of
 * simulating clicks. They read the results from coin balances, the dream state store, chat lines,
 * received payloads and the server's command log.
 */
package com.example.clocktowerlevels;

import static org.junit.jupiter.api.Assertions.*;

import com.example.clocktowerlevels.dream.DreamCoinManager;
import com.example.clocktowerlevels.dream.DreamFishermanManager;
import com.example.clocktowerlevels.dream.DreamStateStore;
import com.example.clocktowerlevels.dream.DreamTrader;
import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking.DreamHudPayload;
import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking.DreamTraderShopPayload;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_3965;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Carol is in Bob's dream; Alice is an operator there too. */
class DreamShopTest {
    @TempDir Path dir;
    MinecraftServer server;
    class_3222 alice, bob, carol;

    @BeforeEach
    void start() throws Exception {
        // The config must be written before Host.start so the server loads the trials on startup.
        Host.dreamConfig(dir, Host.TRIALS_CONFIG);
        server = Host.start(dir);
        alice = server.join("Alice");
        // Level 4 lets Alice run the dream admin commands; Carol keeps the default level, so the
        // same refresh command is rejected for her at the end of dreamAdminCommandsReportCounts.
        alice.permissionLevel = 4;
        bob = server.join("Bob");
        carol = server.join("Carol");
        server.tick(1);
        // Both players enter Bob's dream only after a tick, so their joins have been processed
        // first.
        Host.sendToDream(carol, bob);
        Host.sendToDream(alice, bob);
    }

    private void rightClick(class_3222 player, class_1297 entity) {
        // Calls the UseEntityCallback invoker with field_5808 and no hit result, so every
        // registered handler sees the same interaction a real right-click would raise.
        UseEntityCallback.EVENT.invoker().interact(player, player.method_51469(), class_1268.field_5808, entity, null);
    }

    private void hold(class_3222 player, class_1799 stack) {
        // Writes the stack into the inventory slot indexed by field_7545, which is the slot the
        // tests then read back through method_5998(field_5808).
        player.method_31548().method_5447(player.method_31548().field_7545, stack);
    }

    private int coins(class_3222 p) {
        // Balances are kept per UUID on the server, so a player's coins can be read without going
        // through their inventory.
        return DreamCoinManager.get(server, p.method_5667());
    }

    @Test
    void sellingFishOrDreamLootToTheTraderPaysCoins() {
        class_1646 trader = class_1299.field_6077.method_5883(carol.method_51469(), class_3730.field_16462);
        // Only the DreamTrader tag marks this freshly created villager as a trader; nothing else
        // about it is set up.
        trader.method_5780(DreamTrader.TAG);
        hold(carol, new class_1799(class_1802.field_8429, 2));
        // Holding 2 cod and selling once pays 1 coin and removes only 1 cod, leaving 1 in hand.
        rightClick(carol, trader);
        assertEquals(1, coins(carol));
        assertEquals(1, carol.method_5998(class_1268.field_5808).method_7947(), "one item at a time");
        class_1799 loot = new class_1799(class_1802.field_8407);
        // A custom name starting with "[Dream]" marks the book as dream loot; it sells for 3
        // coins, taking Carol from 1 to 4.
        loot.method_57379(class_9334.field_49631, class_2561.method_43470("[Dream] Soggy Fortune"));
        hold(carol, loot);
        // Switching to creative before the second sale checks that creative players are paid
        // without the item being taken.
        server.runConsole("gamemode creative Carol");
        rightClick(carol, trader);
        assertEquals(4, coins(carol));
        assertFalse(carol.method_5998(class_1268.field_5808).method_7960(), "creative players keep the item");
        // With an empty hand the trader sells nothing and instead sends a HUD line that starts
        // with the current balance.
        hold(carol, class_1799.field_8037);
        rightClick(carol, trader);
        assertTrue(carol.receivedOf(DreamHudPayload.class).stream().anyMatch(h -> h.message().startsWith("Dream Trader · 4 Dream Coins")));
    }

    @Test
    void shopSellsRodTiersUnlocksAndSelectsTrials() {
        server.runCommand(carol, "dreamtrader");
        // Running dreamtrader with no arguments sends the shop payload, the same one the client
        // test opens as a screen.
        DreamTraderShopPayload shop = carol.receivedOf(DreamTraderShopPayload.class).get(0);
        assertEquals(0, shop.coins());
        // Each option is a key ("rod", "unlock:P2", "select:P1") followed by its label, so tier 1
        // costs 10 and unlocking P2 costs 5.
        assertTrue(shop.options().containsAll(List.of("rod Rod tier 1 (10 coins)", "unlock:P2 Unlock P2 (5 coins)", "select:P1 Use P1 for parkour")));

        server.runCommand(carol, "dreamtrader buy unlock:P2");
        // With 0 coins the unlock is refused and the message quotes both the price and the
        // balance.
        assertTrue(Host.said(carol, "Not enough Dream Coins: 5 needed, you have 0."));
        DreamCoinManager.add(server, carol.method_5667(), 20);
        // Buys work whether the key alone or the full option text is passed: 20 − 10 for the rod −
        // 5 for P2 leaves 5, and selecting P2 is free.
        server.runCommand(carol, "dreamtrader buy rod Rod tier 1 (10 coins)");
        server.runCommand(carol, "dreamtrader buy unlock:P2 Unlock P2 (5 coins)");
        server.runCommand(carol, "dreamtrader buy select:P2");
        assertEquals(5, coins(carol));
        DreamStateStore store = DreamStateStore.get(server);
        assertEquals(1, store.fishingRodTier(carol.method_5667()));
        // Selecting P2 swaps the parkour leaderboard spot from P1@1 to P2@1 in the store, rather
        // than adding a second spot.
        assertTrue(store.trialLeaderboardSpots().containsKey("parkour:P2@1"));
        assertFalse(store.trialLeaderboardSpots().containsKey("parkour:P1@1"));

        // The P1 start button is placed by the test itself, so the use-block event below finds a
        // button there.
        class_2338 p1Button = new class_2338(1002, 65, 2);
        carol.method_51469().setBlock(p1Button, class_2246.field_10057);
        UseBlockCallback.EVENT.invoker().interact(carol, carol.method_51469(), class_1268.field_5808, new class_3965(p1Button));
        // Using P1's button starts P2, because Carol's selected trial overrides the one the button
        // belongs to.
        assertTrue(Host.said(carol, "Parkour P2 started"), "the selected trial replaces the button's");

        // Using the block at 1012, 64, 2, then running one tick after method_5808 is given 1012.5,
        // 64, 2.5, hands Carol a rod named for her tier 1. The rod's lure level is applied through
        // a console command, which the command log records.
        UseBlockCallback.EVENT.invoker().interact(carol, carol.method_51469(), class_1268.field_5808, new class_3965(new class_2338(1012, 64, 2)));
        carol.method_5808(1012.5, 64, 2.5, 0f, 0f);
        server.tick(1);
        assertTrue(carol.method_5998(class_1268.field_5808).method_7964().getString().contains("Quick Fishing Rod T1"));
        assertTrue(server.commandLog.contains("enchant Carol minecraft:lure 1"));
    }

    @Test
    void fishermanAssignsQuestsReportsProgressAndPays() {
        server.runCommand(alice, "dream fisherman spawn");
        // The box spans ±1e6 horizontally and ±1e3 vertically so it covers the whole world. The
        // FISHERMAN_TAG filter then picks the spawned fisherman out of any other villagers.
        class_1646 fisherman = carol.method_51469().method_8390(class_1646.class, new class_238(-1e6, -1e3, -1e6, 1e6, 1e3, 1e6),
            e -> e.method_5752().contains(DreamFishermanManager.FISHERMAN_TAG)).get(0);
        rightClick(carol, fisherman);
        // The second click comes with no tick in between, so only one quest line is sent.
        rightClick(carol, fisherman);
        assertEquals(List.of("chat: Fisherman quest: Catch 3 cod — Reward: 8 Dream Coins"),
            carol.lines().stream().filter(l -> l.contains("Fisherman")).toList(), "a second click at once is ignored");
        // After five ticks a click is accepted again and reports progress instead of assigning a
        // new quest; Carol has no cod yet, so it reads 0/3.
        server.tick(5);
        rightClick(carol, fisherman);
        assertTrue(Host.said(carol, "Fisherman: Catch 3 cod (0/3) — come back when complete."));
        // Four cod satisfy a quest for three; on completion only three are taken, leaving one, and
        // 8 coins are paid.
        carol.method_31548().method_7394(new class_1799(class_1802.field_8429, 4));
        server.tick(5);
        rightClick(carol, fisherman);
        assertTrue(Host.said(carol, "quest complete! +8 Dream Coins"));
        assertEquals(8, coins(carol));
        assertEquals(1, Host.count(carol, class_1802.field_8429), "three cod taken");
    }

    @Test
    void dreamAdminCommandsReportCounts() {
        server.runCommand(alice, "dream fisherman spawn");
        server.runCommand(alice, "dream fisherman face");
        server.runCommand(alice, "dream fisherman name Old Pete");
        server.runCommand(alice, "dream fisherman remove");
        UseBlockCallback.EVENT.invoker().interact(alice, alice.method_51469(), class_1268.field_5808, new class_3965(new class_2338(1004, 65, 10)));
        alice.method_51469().setBlock(new class_2338(1004, 65, 10), class_2246.field_10057);
        UseBlockCallback.EVENT.invoker().interact(alice, alice.method_51469(), class_1268.field_5808, new class_3965(new class_2338(1004, 65, 10)));
        // "clear 4" and "cleartrial A1@1" report their own removal counts: 0 for the first and 3
        // for the second.
        server.runCommand(alice, "dream targets clear 4");
        server.runCommand(alice, "dream targets cleartrial A1@1");
        server.runCommand(alice, "dream leaderboards refresh");
        // Carol has no operator level, so the dream command tree is not available to her and she
        // gets the standard unknown-command reply.
        server.runCommand(carol, "dream leaderboards refresh");
        // Only chat lines ending in ": <number>" are kept, and substring(6) strips the "chat: "
        // prefix, leaving the count messages in the order they were sent.
        assertEquals(List.of("Dream Fisherman spawned: 1", "Dream Fishermen turned to you: 1", "Dream Fishermen renamed: 1",
                "Dream Fishermen removed: 1", "Archery targets removed: 0", "Archery targets removed: 3", "Trial leaderboards refreshed: 2"),
            alice.lines().stream().filter(l -> l.matches("chat: .*: \\d+")).map(l -> l.substring(6)).toList());
        assertTrue(Host.said(carol, "Unknown or incomplete command"));
    }
}
