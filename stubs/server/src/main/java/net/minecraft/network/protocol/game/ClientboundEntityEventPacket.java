// Stand-in for the Minecraft server's entity event packet (e.g. event 35, the totem effect).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Plays a client-side event on the entity with this id.
 */
public record ClientboundEntityEventPacket(int entityId, byte eventId) implements Packet<ClientGamePacketListener> {
}
