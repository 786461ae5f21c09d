package com.example.clocktowerlevels.client;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** The Dream Trader's shop: coins, rod tier and one button per option, each buying it. */
public final class DreamTraderScreen extends class_437 {
    private final int coins;
    private final int rodTier;
    private final List<String> options;

    /**
     * Coins and tier are shown as they were passed in and are never read again.
     */
    public DreamTraderScreen(int coins, int rodTier, List<String> options) {
        super(class_2561.method_43470("Dream Trader"));
        this.coins = coins;
        this.rodTier = rodTier;
        this.options = options;
    }

    @Override
    protected void method_25426() {
        int y = 60;
        // Buttons stack from y 60 every 24 px, 200 wide and centred. Option "rod Upgrade rod"
        // shows "Upgrade rod" but sends "dreamtrader buy rod Upgrade rod".
        for (String option : options) {
            // An option is its key and a description; the button shows the description.
            String label = option.contains(" ") ? option.substring(option.indexOf(' ') + 1) : option;
            method_37063(class_4185.method_46430(class_2561.method_43470(label), button -> {
                field_22787.field_1724.field_3944.method_45730("dreamtrader buy " + option);
                method_25419();
            }).method_46434(field_22789 / 2 - 100, y, 200, 20).method_46431());
            y += 24;
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int centerX = field_22789 / 2;
        context.method_27534(field_22793, field_22785, centerX, 20, 0xFFE6D7FF);
        context.method_27534(field_22793, class_2561.method_43470("Dream Coins: " + coins + " · Rod tier: " + rodTier),
            centerX, 38, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
