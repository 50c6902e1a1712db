// Stand-in for the Minecraft server's equipment packet: items an entity shows in its slots.
package net.minecraft.network.protocol.game;

import com.mojang.datafixers.util.Pair;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * The items of some equipment slots of the entity with this id. The version code rewrites the slot
 * list through reflection on a field named by the server it was written for: "slots" (26.x) or
 * "d" (1.21.x). Both fields exist; "d" starts empty (null) and, once written, is the list.
 */
public class ClientboundSetEquipmentPacket implements Packet<ClientGamePacketListener> {

    private final int entity;
    private List<Pair<EquipmentSlot, ItemStack>> slots;
    private List<Pair<EquipmentSlot, ItemStack>> d;

    public ClientboundSetEquipmentPacket(int entity, List<Pair<EquipmentSlot, ItemStack>> slots) {
        this.entity = entity;
        this.slots = slots;
    }

    public int getEntity() {
        return entity;
    }

    public List<Pair<EquipmentSlot, ItemStack>> getSlots() {
        return d != null ? d : slots;
    }

    @Override
    public String toString() {
        return "ClientboundSetEquipmentPacket[entity=" + entity + ", slots=" + getSlots() + "]";
    }
}
