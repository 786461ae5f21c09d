/*
 * Lets players sell a held item by right-clicking any entity tagged as the Dream Trader, handled
 * on the server only. The use-entity callback drops client-side, non-server-player and non-trader
 * interactions. It then cancels any fishing trial and prices the held stack. A priced item is
 * exchanged for Dream Coins, one item per click, while an empty or unpriced hand only shows the
 * coin balance on the Dream HUD.
 */
package com.example.clocktowerlevels.dream;

import com.example.clocktowerlevels.dream.trial.FishingTrial;
import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Selling happens by right-clicking the fixed Dream Trader with an item in hand.
 */
public final class DreamTrader {
    public static final String TAG = "clock.dream_trader";

    private DreamTrader() {}

    public static void register() {
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (world.field_9236) return class_1269.field_5811;
            if (!(player instanceof class_3222 serverPlayer)) return class_1269.field_5811;
            if (!isTrader(entity)) return class_1269.field_5811;
            FishingTrial.cancel(serverPlayer);
            handleTrade(serverPlayer, player.method_5998(hand));
            return class_1269.field_5812;
        });
    }

    private static boolean isTrader(class_1297 entity) {
        return entity != null && entity.method_5752().contains(TAG);
    }

    private static void handleTrade(class_3222 player, class_1799 stack) {
        int value = value(stack);
        if (value <= 0) {
            int coins = DreamCoinManager.get(player.method_5682(), player.method_5667());
            ClocktowerLevelsNetworking.sendDreamHud(player, "Dream Trader · " + coins + " Dream Coins · hold fish or Dream loot to sell", 120);
            return;
        }
        // The name is read before the stack shrinks, since selling the last item empties it.
        String name = stack.method_7964().getString();
        // Creative players keep the item but are still paid.
        if (!player.method_7337()) stack.method_7934(1);
        DreamCoinManager.add(player.method_5682(), player.method_5667(), value);
        ClocktowerLevelsNetworking.sendDreamHud(player, "Sold " + name + " for " + value + " Dream Coins", 100);
        player.method_7353(class_2561.method_43470("Dream Trader: sold " + name + " for " + value + " Dream Coins."), true);
    }

    /**
     * Dream items are worth 3 coins, four specific fish items 1 or 2, and anything else 0; a
     * result of 0 makes handleTrade show the balance instead of selling.
     */
    private static int value(class_1799 stack) {
        if (stack == null || stack.method_7960()) return 0;
        if (DreamInventoryGuard.isDreamItem(stack)) return 3;
        if (stack.method_31574(class_1802.field_8429)) return 1;
        if (stack.method_31574(class_1802.field_8209)) return 1;
        if (stack.method_31574(class_1802.field_8846)) return 2;
        if (stack.method_31574(class_1802.field_8323)) return 2;
        return 0;
    }
}
