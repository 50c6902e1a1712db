// Stand-in for the Minecraft server's passengers packet: which entities ride a vehicle.
package net.minecraft.network.protocol.game;

import java.util.Arrays;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/**
 * The vehicle's id and its passengers' ids. The fields are not final, so a packet handler can
 * change the passengers by reflection ("vehicle", "passengers").
 */
public class ClientboundSetPassengersPacket implements Packet<ClientGamePacketListener> {

    private int vehicle;
    private int[] passengers;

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
