// Stand-in for the Minecraft server's player position packet: the server teleports the client's own player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;

import java.util.Set;

/**
 * Moves the receiving player; the client answers with {@link ServerboundAcceptTeleportationPacket} of the same id.
 */
public record ClientboundPlayerPositionPacket(int id, PositionMoveRotation change, Set<Relative> relatives)
        implements Packet<ClientGamePacketListener> {
}
