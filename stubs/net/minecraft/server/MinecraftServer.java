// Stand-in for the host (Minecraft 1.21.4 server): plain in-process behaviour, not the game.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;

/**
 * The server: an overworld plus a world per data/<ns>/dimension/<path>.json on the class path, the
 * online players, a command manager and a task queue. Ticks only when told to.
 */
public class MinecraftServer {
    private final Path runDir;
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170(this);
    private final class_3312 userCache = new class_3312();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Map<String, class_3222> offlinePlayers = new HashMap<>();
    /** Commands that no registered command handles (vanilla and datapack ones), in order. */
    public final List<String> commandLog = new ArrayList<>();
    /** Whether what players receive and the command log are printed as they happen. */
    public boolean echo = true;
    private int ticks;

    public MinecraftServer(Path runDir) throws IOException, URISyntaxException {
        this.runDir = runDir;
        addWorld("minecraft:overworld");
        Enumeration<URL> roots = getClass().getClassLoader().getResources("data");
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            if (!"file".equals(url.getProtocol())) continue;
            Path data = Path.of(url.toURI());
            try (Stream<Path> files = Files.walk(data)) {
                for (Path p : files.toList()) {
                    Path rel = data.relativize(p);
                    if (rel.getNameCount() == 3 && rel.getName(1).toString().equals("dimension") && p.toString().endsWith(".json")) {
                        addWorld(rel.getName(0) + ":" + rel.getName(2).toString().replace(".json", ""));
                    }
                }
            }
        }
        var dispatcher = commandManager.method_9235();
        dispatcher.register(class_2170.method_9247("tag").then(class_2170.method_9244("target", StringArgumentType.word())
                .then(class_2170.method_9244("action", StringArgumentType.word()).then(class_2170.method_9244("name", StringArgumentType.word())
                        .executes(ctx -> {
                            Set<String> tags = target(ctx).method_5752();
                            String tag = StringArgumentType.getString(ctx, "name");
                            boolean add = StringArgumentType.getString(ctx, "action").equals("add");
                            return (add ? tags.add(tag) : tags.remove(tag)) ? 1 : 0;
                        })))));
        dispatcher.register(class_2170.method_9247("gamemode").then(class_2170.method_9244("mode", StringArgumentType.word())
                .then(class_2170.method_9244("target", StringArgumentType.word()).executes(ctx -> {
                    String mode = StringArgumentType.getString(ctx, "mode");
                    // An unknown mode silently becomes survival in this stub, unlike the game,
                    // whose gamemode argument rejects it as a syntax error.
                    class_1934 gameMode = switch (mode) {
                        case "creative" -> class_1934.field_9220;
                        case "adventure" -> class_1934.field_9216;
                        case "spectator" -> class_1934.field_9219;
                        default -> class_1934.field_9215;
                    };
                    return target(ctx).method_7336(gameMode) ? 1 : 0;
                }))));
    }

    private class_3222 target(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "target");
        // Only "@s" or an exact online player name is accepted here, where the game parses full
        // entity selectors such as @a or @p.
        class_3222 p = name.equals("@s") ? ctx.getSource().method_44023() : playerManager.method_14566(name);
        if (p == null) throw new SimpleCommandExceptionType(class_2561.method_43470("No player was found: " + name)).create();
        return p;
    }

    private void addWorld(String id) {
        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(id));
        worlds.put(key, new class_3218(this, key, runDir.resolve("world/data")));
    }

    /** Adds the worlds of the external game datapack. */
    public void addGameMaps() {
        for (String map : List.of("mansion", "village", "cave")) addWorld("clocktower:" + map);
    }

    /** Loads the mod through fabric.mod.json, registers commands, then fires SERVER_STARTED. */
    public void start() throws Exception {
        // Only SERVER_STARTED is fired, unlike a real Fabric server, which also fires
        // SERVER_STARTING before the worlds load.
        FabricLoader.getInstance().load(runDir);
        CommandRegistrationCallback.EVENT.invoker().register(commandManager.method_9235(), new class_7157() {}, class_2170.class_5364.field_25421);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Saves every saved-data object to the run directory. */
    public void stop() {
        // Only the overworld's saved data is written, and no SERVER_STOPPING or SERVER_STOPPED
        // event fires, unlike a real shutdown, which saves every world.
        method_30002().method_17983().save();
    }

    public class_3222 join(String name) {
        class_3222 player = offlinePlayers.remove(name);
        if (player == null) {
            GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
            player = new class_3222(this, method_30002(), profile);
            // New players always start at (0.5, 100, 0.5) in the overworld, where the game places
            // them at the world spawn.
            player.method_5808(0.5, 100, 0.5, 0f, 0f);
        }
        playerManager.players.add(player);
        userCache.profiles.put(player.method_5667(), player.method_7334());
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) client.field_1724 = new class_746(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, null, this);
        return player;
    }

    public void leave(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, this);
        playerManager.players.remove(player);
        // The same player object is kept and handed back by join, unlike the game, which builds a
        // new player entity on each reconnect.
        offlinePlayers.put(player.method_7334().getName(), player);
    }

    /** Each tick runs the queued tasks, advances world time and fires END_SERVER_TICK. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            ticks++;
            for (int queued = tasks.size(); queued > 0 && !tasks.isEmpty(); queued--) tasks.poll().run();
            worlds.values().forEach(class_3218::tickTime);
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        }
    }

    public void runCommand(class_3222 player, String command) {
        commandManager.method_44252(new class_2168(this, player, player.method_19538(), player.method_51469(), player.permissionLevel, false), command);
    }

    public void runConsole(String command) { commandManager.method_44252(method_3739(), command); }

    public void hostLog(String who, Object item) {
        if (echo) System.out.println("[" + who + "] " + item);
    }

    public void logCommand(String line) {
        commandLog.add(line);
        if (echo) System.out.println("[command] " + line);
    }

    public class_3324 method_3760() { return playerManager; }
    public class_3218 method_30002() { return method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654("overworld"))); }
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }
    public Iterable<class_3218> method_3738() { return worlds.values(); }
    public int method_3780() { return ticks; }
    public class_2170 method_3734() { return commandManager; }
    public class_2168 method_3739() { return new class_2168(this, null, new class_243(0, 0, 0), method_30002(), 4, false); }
    public class_3312 method_3793() { return userCache; }
    public Path method_3831() { return runDir; }
    public Path method_27050(class_5218 path) { return runDir.resolve("world").resolve(path.relativePath()).normalize(); }
    public void execute(Runnable task) { tasks.add(task); }
}
