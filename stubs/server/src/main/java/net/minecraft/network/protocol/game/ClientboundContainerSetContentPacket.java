// Stand-in for the Minecraft server's container content packet: every slot of an open container.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

/**
 * All items of a container (id 0 is the player's own inventory). The item list is a mutable copy:
 * the version code replaces entries in place before the packet goes out.
 */
public record ClientboundContainerSetContentPacket(int containerId, int stateId, List<ItemStack> items, ItemStack carriedItem)
        implements Packet<ClientGamePacketListener> {

    public ClientboundContainerSetContentPacket {
        items = new ArrayList<>(items);
    }
}
