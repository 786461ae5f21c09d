// Stand-in for the host (Minecraft 1.21.4 server): plain in-process behaviour, not the game.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import net.minecraft.class_3222;

/**
 * The console. Each line of standard input is one of: join NAME, leave NAME, op NAME, tick N,
 * NAME: COMMAND (that player types it), or a console command. Everything players receive and the
 * command log are printed as they happen. Argument: the run directory (default "run").
 */
public final class Main {
    /**
     * Unlike the game's entry point, this drives the server from scripted input lines and opens no
     * network port.
     */
    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(Path.of(args.length > 0 ? args[0] : "run"));
        server.addGameMaps();
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] w = line.split(" ", 2);
            int colon = line.indexOf(": ");
            if (w[0].equals("join")) server.join(w[1]);
            else if (w[0].equals("leave")) server.leave(player(server, w[1]));
            else if (w[0].equals("op")) player(server, w[1]).permissionLevel = 4;
            else if (w[0].equals("tick")) server.tick(Integer.parseInt(w[1]));
            else if (colon > 0 && !line.substring(0, colon).contains(" ")) server.runCommand(player(server, line.substring(0, colon)), line.substring(colon + 2));
            else server.runConsole(line);
        }
        server.stop();
    }

    private static class_3222 player(MinecraftServer server, String name) {
        class_3222 p = server.method_3760().method_14566(name);
        if (p == null) throw new IllegalArgumentException("No online player " + name);
        return p;
    }
}
