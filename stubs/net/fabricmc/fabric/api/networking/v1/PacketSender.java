// Stand-in for the host (Fabric loader and API): plain in-process behaviour.
package net.fabricmc.fabric.api.networking.v1;

/**
 * Empty here; Fabric's interface has methods to send packets.
 */
public interface PacketSender {}
