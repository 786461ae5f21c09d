package com.example.clocktowerlevels;

import com.example.clocktowerlevels.command.GameCommands;
import com.example.clocktowerlevels.dream.DreamWorldManager;
import com.example.clocktowerlevels.events.PlayerConnectionHandler;
import com.example.clocktowerlevels.events.RecoveryHandler;
import com.example.clocktowerlevels.feedback.DelayedTasks;
import com.example.clocktowerlevels.game.flow.FlowOrchestrator;
import com.example.clocktowerlevels.net.ClocktowerLevelsNetworking;

import net.fabricmc.api.ModInitializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's start: registers every module once. */
public final class ClocktowerLevelsMod implements ModInitializer {
    /**
     * The logger name and the tag in the start-up line both use the mod id clocktower_levels.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("clocktower_levels");

    @Override
    public void onInitialize() {
        // Runs once when the mod loads, and each module registers its own hooks in the order
        // listed here.
        ClocktowerLevelsNetworking.register();
        DelayedTasks.register();
        FlowOrchestrator.register();
        RecoveryHandler.register();
        PlayerConnectionHandler.register();
        DreamWorldManager.register();
        GameCommands.register();
        LOGGER.info("[{}] initialized", "clocktower_levels");
    }
}
