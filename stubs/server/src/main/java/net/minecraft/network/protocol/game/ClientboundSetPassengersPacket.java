// Stand-in for the Minecraft server's passengers packet: which entities ride a vehicle.
package net.minecraft.network.protocol.game;

import java.util.Arrays;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/**
 * The vehicle's id and its passengers' ids.
 */
public class ClientboundSetPassengersPacket implements Packet<ClientGamePacketListener> {

    /** Reads a packet written as the vehicle's id then the passengers' ids, all var-ints. */
    public static final StreamCodec<FriendlyByteBuf, ClientboundSetPassengersPacket> STREAM_CODEC = ClientboundSetPassengersPacket::new;

    private final int vehicle;
    private final int[] passengers;

    private ClientboundSetPassengersPacket(FriendlyByteBuf buffer) {
        this.vehicle = buffer.readVarInt();
        this.passengers = buffer.readVarIntArray();
    }

    /**
     * Takes the passengers the host vehicle has now.
     */
    public ClientboundSetPassengersPacket(Entity vehicle) {
        this.vehicle = vehicle.getId();
        this.passengers = vehicle.getBukkitEntity() == null ? new int[0]
                : vehicle.getBukkitEntity().getPassengers().stream().mapToInt(org.bukkit.entity.Entity::getEntityId).toArray();
    }

    public int getVehicle() {
        return vehicle;
    }

    public int[] getPassengers() {
        return passengers;
    }

    @Override
    public String toString() {
        return "ClientboundSetPassengersPacket[vehicle=" + vehicle + ", passengers=" + Arrays.toString(passengers) + "]";
    }
}
