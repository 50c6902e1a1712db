// Stand-in for the Minecraft server's packet that removes entities from a client.
package net.minecraft.network.protocol.game;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.protocol.Packet;

/**
 * The ids of the entities the client forgets.
 */
public record ClientboundRemoveEntitiesPacket(List<Integer> entityIds) implements Packet<ClientGamePacketListener> {

    public ClientboundRemoveEntitiesPacket(int... entityIds) {
        this(Arrays.stream(entityIds).boxed().toList());
    }
}
