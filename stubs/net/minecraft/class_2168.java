// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

/** ServerCommandSource: who runs a command, where, and at which permission level. */
public final class class_2168 {
    private final MinecraftServer server;
    private final class_1297 entity;
    private final class_243 pos;
    private final class_3218 world;
    private final int level;
    private final boolean silent;

    public class_2168(MinecraftServer server, class_1297 entity, class_243 pos, class_3218 world, int level, boolean silent) {
        this.server = server; this.entity = entity; this.pos = pos; this.world = world; this.level = level; this.silent = silent;
    }

    public class_2168 method_9232(class_1297 e) { return new class_2168(server, e, pos, world, level, silent); }
    public class_2168 method_9208(class_243 p) { return new class_2168(server, entity, p, world, level, silent); }
    public class_2168 method_9227(class_3218 w) { return new class_2168(server, entity, pos, w, level, silent); }
    public class_2168 method_9206(int l) { return new class_2168(server, entity, pos, world, l, silent); }
    public class_2168 method_9217() { return new class_2168(server, entity, pos, world, level, true); }
    public MinecraftServer method_9211() { return server; }
    public class_1297 method_9228() { return entity; }
    public class_3222 method_44023() { return entity instanceof class_3222 p ? p : null; }
    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 p) return p;
        throw new SimpleCommandExceptionType(class_2561.method_43470("A player is required to run this command here")).create();
    }
    public boolean method_9259(int l) { return level >= l; }
    /**
     * The broadcastToOps flag is ignored; when it is true, Minecraft also relays the feedback to
     * other operators and the log.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) { send(feedback.get().getString()); }
    /**
     * The error goes out as plain text, where Minecraft colors it red.
     */
    public void method_9213(class_2561 error) { send(error.getString()); }

    private void send(String line) {
        if (silent) return;
        if (entity instanceof class_3222 p) p.method_7353(class_2561.method_43470(line), false);
        else server.hostLog("console", line);
    }
}
