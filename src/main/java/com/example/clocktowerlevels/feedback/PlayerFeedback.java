package com.example.clocktowerlevels.feedback;

import com.example.clocktowerlevels.data.PlayerData;
import com.example.clocktowerlevels.xp.XpManager;

import net.minecraft.class_2748;
import net.minecraft.class_3222;

public final class PlayerFeedback {
    private PlayerFeedback() {}

    /** Shows the mod's level and the progress to the next one on the vanilla XP bar. */
    public static void syncXpBar(class_3222 player, PlayerData data) {
        // Progress within the current level: 250 XP with 100 per level gives 0.5.
        float progress = (data.getXp() % XpManager.XP_PER_LEVEL) / (float) XpManager.XP_PER_LEVEL;
        // Only a packet is sent. The player's vanilla XP on the server is left as it is, and total
        // XP is cast to int.
        player.field_13987.method_14364(new class_2748(progress, (int) data.getXp(), XpManager.levelFor(data.getXp())));
    }
}
