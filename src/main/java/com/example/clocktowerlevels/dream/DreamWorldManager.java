/*
 * Starts the Dream World module: it loads the config, registers the sleep, command, trial, arena,
 * trader, fisherman and damage-protection hooks in a fixed order, and logs once all are in place.
 */
package com.example.clocktowerlevels.dream;

import com.example.clocktowerlevels.ClocktowerLevelsMod;
import com.example.clocktowerlevels.dream.arena.NightmareArenaManager;
import com.example.clocktowerlevels.dream.command.DreamCommandRegistration;
import com.example.clocktowerlevels.dream.config.DreamWorldConfig;
import com.example.clocktowerlevels.dream.trial.TrialManager;

public final class DreamWorldManager {
    private DreamWorldManager() {}

    public static void register() {
        // The returned config is discarded; the call is made only for its effect, ahead of every
        // registration.
        DreamWorldConfig.get();
        DreamSleepController.register();
        DreamCommandRegistration.register();
        TrialManager.register();
        NightmareArenaManager.register();
        DreamTrader.register();
        DreamTraderManager.register();
        DreamFishermanManager.register();
        DreamDamageProtection.register();
        ClocktowerLevelsMod.LOGGER.info("[{}] Dream World module ready", "clocktower_levels");
    }
}
