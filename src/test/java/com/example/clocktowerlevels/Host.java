package com.example.clocktowerlevels;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Starts the stand-in server with the mod, as the README's console does. */
public final class Host {
    private Host() {}

    public static MinecraftServer start(Path dir) throws Exception {
        MinecraftServer server = new MinecraftServer(dir);
        server.echo = false;
        server.addGameMaps();
        server.start();
        return server;
    }

    /** Stops the server (saving its data) and starts a new one on the same directory. */
    public static MinecraftServer restart(MinecraftServer server, Path dir) throws Exception {
        server.stop();
        return start(dir);
    }

    /** Writes the dream config before the first start reads it. */
    public static void dreamConfig(Path dir, String json) throws Exception {
        Path file = dir.resolve("config/clocktower_levels/dream_world.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    /** Ticks (letting file work off the server thread finish) until the condition holds. */
    public static void tickUntil(MinecraftServer server, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            server.tick(1);
            Thread.sleep(2);
        }
        if (!done.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    public static boolean said(class_3222 player, String text) {
        return player.lines().stream().anyMatch(l -> l.contains(text));
    }

    public static List<String> lines(class_3222 player) {
        return player.lines();
    }
}
