// Stand-in for the host (Minecraft 1.21.4 client, intermediary names): records what is drawn; no rendering.
package net.minecraft;

/** ClientPlayNetworkHandler: a chat command is run on the server as the player. */
public class class_634 {
    final class_3222 player;
    class_634(class_3222 player) { this.player = player; }
    /**
     * Runs the command at once in process; the game sends it to the server as a packet.
     */
    public void method_45730(String command) { player.method_5682().runCommand(player, command); }
}
