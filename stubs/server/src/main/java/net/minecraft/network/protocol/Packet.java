// Stand-in for the Minecraft server's packet type: one message to or from a client.
package net.minecraft.network.protocol;

/**
 * A message on a player's connection. Stand-in packets are plain objects whose toString names the
 * packet and its fields.
 *
 * @param <T> the side that handles it
 */
public interface Packet<T> {
}
