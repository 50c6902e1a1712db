// Stand-in for the Minecraft server's client-side play handler type (marks clientbound packets).
package net.minecraft.network.protocol.game;

/**
 * The client's side of the play protocol; clientbound packets are typed with it.
 */
public interface ClientGamePacketListener {
}
