package com.example.clocktowerlevels.command;

import com.example.clocktowerlevels.achievements.AchievementsManager;
import com.example.clocktowerlevels.data.PlayerData;
import com.example.clocktowerlevels.data.PlayerDataState;
import com.example.clocktowerlevels.game.flow.FlowOrchestrator;
import com.example.clocktowerlevels.game.flow.GamePhase;
import com.example.clocktowerlevels.game.flow.GameState;
import com.example.clocktowerlevels.game.flow.RecoveryState;
import com.example.clocktowerlevels.game.maps.BotcMap;
import com.example.clocktowerlevels.game.maps.MapResetter;
import com.example.clocktowerlevels.game.maps.MapSpawnState;
import com.example.clocktowerlevels.game.night.NightTeleportState;
import com.example.clocktowerlevels.integration.LuckPermsPermissionBridge;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The game commands: /newgame, /cvote, /clevel ... for the storyteller, /achievements for anyone.
 */
public final class GameCommands {
    /**
     * This LuckPerms node is checked for /newgame and for every /clevel subcommand.
     */
    public static final String STORYTELLER_PERMISSION = "clocktower_levels.command.clevel";

    private GameCommands() {}

    public static void register() {
        // Runs whenever Fabric registers commands, and each run adds the same command tree.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("newgame").requires(GameCommands::isStoryteller)
                .executes(ctx -> {
                    FlowOrchestrator.startVote(ctx.getSource().method_9211());
                    return Command.SINGLE_SUCCESS;
                }));
            // /cvote has no permission check. Whether a vote counts is decided by
            // FlowOrchestrator.recordVote.
            dispatcher.register(class_2170.method_9247("cvote")
                .then(class_2170.method_9244("mapId", StringArgumentType.word()).executes(GameCommands::vote)));
            dispatcher.register(class_2170.method_9247("achievements").executes(GameCommands::listAchievements));
            dispatcher.register(class_2170.method_9247("clevel").requires(GameCommands::isStoryteller)
                .then(class_2170.method_9247("forcestart").then(mapArgument().executes(ctx -> {
                    // forcestart calls startGame on the named map and never calls startVote.
                    FlowOrchestrator.startGame(ctx.getSource().method_9211(), map(ctx));
                    return Command.SINGLE_SUCCESS;
                })))
                .then(class_2170.method_9247("end").executes(ctx -> {
                    FlowOrchestrator.beginPostgame(ctx.getSource().method_9211());
                    return Command.SINGLE_SUCCESS;
                }))
                .then(class_2170.method_9247("lobby").executes(ctx -> {
                    FlowOrchestrator.returnToLobby(ctx.getSource().method_9211());
                    return Command.SINGLE_SUCCESS;
                }))
                .then(class_2170.method_9247("hardreset").then(mapArgument().executes(GameCommands::hardReset)))
                .then(class_2170.method_9247("snapshot").then(mapArgument().executes(GameCommands::snapshot)))
                .then(class_2170.method_9247("setspawn").then(mapArgument().executes(ctx -> {
                    // Stores the caller's position and yaw. Pitch is not kept for map spawns, only
                    // for night rooms.
                    class_3222 p = ctx.getSource().method_9207();
                    BotcMap map = map(ctx);
                    MapSpawnState.get(ctx.getSource().method_9211()).setSpawn(map.id,
                        p.method_23317(), p.method_23318(), p.method_23321(), p.method_36454());
                    reply(ctx.getSource(), "Spawn for " + map.displayName + " set to your position.");
                    return Command.SINGLE_SUCCESS;
                })))
                .then(class_2170.method_9247("setlobby").executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    MapSpawnState.get(ctx.getSource().method_9211()).setLobbySpawn(
                        p.method_23317(), p.method_23318(), p.method_23321(), p.method_36454());
                    reply(ctx.getSource(), "Lobby spawn set to your position.");
                    return Command.SINGLE_SUCCESS;
                }))
                .then(class_2170.method_9247("nightroom").then(mapArgument()
                    .then(class_2170.method_9244("seat", IntegerArgumentType.integer(1, 12))
                        .then(class_2170.method_9244("autoroomTag", StringArgumentType.word()).executes(GameCommands::nightRoom))))));
        });
    }

    /**
     * A source with no player always passes. Players need the storyteller node.
     */
    private static boolean isStoryteller(class_2168 source) {
        class_3222 player = source.method_44023();
        return player == null || LuckPermsPermissionBridge.has(player, STORYTELLER_PERMISSION);
    }

    private static RequiredArgumentBuilder<class_2168, String> mapArgument() {
        return class_2170.method_9244("map", StringArgumentType.word());
    }

    /**
     * An id that BotcMap.byId does not know becomes a command error naming that id.
     */
    private static BotcMap map(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        String id = StringArgumentType.getString(ctx, "map");
        BotcMap map = BotcMap.byId(id);
        if (map == null) throw new SimpleCommandExceptionType(class_2561.method_43470("Unknown map: " + id)).create();
        return map;
    }

    private static void reply(class_2168 source, String text) {
        source.method_9226(() -> class_2561.method_43470(text).method_27692(class_124.field_1060), false);
    }

    private static int vote(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 player = ctx.getSource().method_9207();
        String mapId = StringArgumentType.getString(ctx, "mapId");
        if (FlowOrchestrator.recordVote(ctx.getSource().method_9211(), player, mapId)) return Command.SINGLE_SUCCESS;
        // recordVote gives no reason, so outside VOTING the closed vote is reported and otherwise
        // the map id. A failed vote returns 0.
        String why = GameState.get().phase() != GamePhase.VOTING ? "Voting is not open." : "Unknown map: " + mapId;
        ctx.getSource().method_9213(class_2561.method_43470(why).method_27692(class_124.field_1061));
        return 0;
    }

    private static int hardReset(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        MinecraftServer server = ctx.getSource().method_9211();
        BotcMap map = map(ctx);
        // The game is reset first and the wipe is queued afterwards.
        FlowOrchestrator.forceReset(server);
        // The wipe runs at the next start-up, before the map's chunks are loaded.
        RecoveryState.get(server).addPendingWipe(map.id);
        reply(ctx.getSource(), "Game reset. " + map.displayName + " is queued for a wipe: restart the server to apply it.");
        return Command.SINGLE_SUCCESS;
    }

    private static int snapshot(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        MinecraftServer server = ctx.getSource().method_9211();
        BotcMap map = map(ctx);
        class_2168 source = ctx.getSource();
        // The snapshot runs asynchronously and its reply returns through server.execute. The
        // command reports success before the snapshot finishes.
        MapResetter.snapshotPristine(server, map).thenAccept(ok -> server.execute(() -> {
            if (ok) reply(source, "Snapshot of " + map.displayName + " saved to " + MapResetter.PRISTINE_ROOT + "/" + map.pristineFolderName + "/.");
            else source.method_9213(class_2561.method_43470("Snapshot of " + map.displayName + " failed; see the server log.")
                .method_27692(class_124.field_1061));
        }));
        return Command.SINGLE_SUCCESS;
    }

    private static int nightRoom(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 p = ctx.getSource().method_9207();
        BotcMap map = map(ctx);
        // The argument limits the seat to 1..12, and the tag is a single word.
        int seat = IntegerArgumentType.getInteger(ctx, "seat");
        String tag = StringArgumentType.getString(ctx, "autoroomTag");
        // The room records the caller's full pose, dimension id and tag, keyed by map and seat.
        NightTeleportState.get(ctx.getSource().method_9211()).set(map.id, seat, new NightTeleportState.Target(
            p.method_23317(), p.method_23318(), p.method_23321(), p.method_36454(), p.method_36455(),
            p.method_51469().method_27983().method_29177().toString(), tag));
        reply(ctx.getSource(), "Night room for " + map.displayName + " seat " + seat + " (" + tag + ") set to your position.");
        return Command.SINGLE_SUCCESS;
    }

    private static int listAchievements(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        class_3222 p = ctx.getSource().method_9207();
        PlayerData data = PlayerDataState.get(ctx.getSource().method_9211()).getOrCreate(p.method_5667());
        // Achievements are listed by display name in unlock order.
        if (data.getAchievements().isEmpty()) {
            reply(ctx.getSource(), "No achievements unlocked yet.");
        } else {
            reply(ctx.getSource(), "Achievements (" + data.getAchievements().size() + "): "
                + String.join(", ", data.getAchievements().stream().map(AchievementsManager::displayName).toList()));
        }
        return Command.SINGLE_SUCCESS;
    }
}
