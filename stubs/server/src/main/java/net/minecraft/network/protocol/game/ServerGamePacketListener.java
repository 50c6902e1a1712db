// Stand-in for the Minecraft server's server-side play handler type (marks serverbound packets).
package net.minecraft.network.protocol.game;

/**
 * The server's side of the play protocol; serverbound packets are typed with it.
 */
public interface ServerGamePacketListener {
}
