// Stand-in for the Minecraft server's teleport confirmation sent by a client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * The client confirms the teleport with this id.
 */
public record ServerboundAcceptTeleportationPacket(int id) implements Packet<ServerGamePacketListener> {

    public int getId() {
        return id;
    }
}
