/*
 * Starts the mod through Host.start and checks, in one test, that Fabric reports it loaded, the
 * dream dimension exists, the default dream config is written, and the achievements command tells
 * a new player nothing is unlocked; a failure prints all of Alice's chat lines.
 */
package com.example.clocktowerlevels;

import static org.junit.jupiter.api.Assertions.*;

import com.example.clocktowerlevels.dream.DreamTeleportManager;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir Path dir;

    @Test
    void modStartsThroughFabricModJsonAndItsCommandsRun() throws Exception {
        MinecraftServer server = Host.start(dir);
        assertTrue(FabricLoader.getInstance().isModLoaded("clocktower_levels"));
        assertNotNull(DreamTeleportManager.dreamWorld(server), "dream dimension from dream.json");
        assertTrue(Files.exists(dir.resolve("config/clocktower_levels/dream_world.json")), "default dream config written");

        class_3222 alice = server.join("Alice");
        server.tick(1);
        server.runCommand(alice, "achievements");
        assertTrue(Host.said(alice, "No achievements unlocked yet."), alice.lines().toString());
    }
}
