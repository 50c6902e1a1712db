package io.lumine.cosmetics.nms.v26_3.cosmetic;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.nms.cosmetic.VolatileCosmeticHelper;
import io.netty.buffer.Unpooled;

import java.util.Arrays;
import java.util.function.IntUnaryOperator;

import lombok.Getter;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;

import org.bukkit.entity.Player;

/**
 * Keeps a player's back entity riding them on every client: passenger packets for a wearer are
 * sent with the back entity's id added, so a change of the wearer's other passengers never drops
 * it.
 */
public class VolatileBackImpl implements VolatileCosmeticHelper {
    private static final int NO_PASSENGER = -1;

    @Getter
    private final MCCosmeticsPlugin plugin;

    public VolatileBackImpl(MCCosmeticsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The id of the back entity worn by the vehicle, as the player's client knows it: the wearer
     * sees their wearer-only entity where there is one, everyone else the shared one. -1 when the
     * vehicle wears no rendered back accessory. Runs on the packet thread, so it reads only ids.
     *
     * @param player The player the packet goes to
     * @param vehicleId The id of the entity the passengers ride
     */
    public int getBackPassengerId(Player player, int vehicleId) {
        if (player == null) return NO_PASSENGER;
        return plugin.getBackManager().getBackEntityId(vehicleId, player.getEntityId() == vehicleId);
    }

    /**
     * Adds the back entity to a passenger packet. Any other packet, a vehicle without a back entity
     * and a packet that already lists it come back untouched; otherwise a new packet comes back, as
     * the server sends the same packet object to every viewer.
     */
    public static Object mergePassengers(Object packet, IntUnaryOperator backPassengerId) {
        if (!(packet instanceof ClientboundSetPassengersPacket passengersPacket)) return packet;

        int backId = backPassengerId.applyAsInt(passengersPacket.getVehicle());
        if (backId < 0) return packet;

        int[] passengers = passengersPacket.getPassengers();
        for (int passenger : passengers) {
            if (passenger == backId) return packet;
        }

        int[] merged = Arrays.copyOf(passengers, passengers.length + 1);
        merged[passengers.length] = backId;
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        buffer.writeVarInt(passengersPacket.getVehicle());
        buffer.writeVarIntArray(merged);
        return ClientboundSetPassengersPacket.STREAM_CODEC.decode(buffer);
    }

    @Override
    public boolean read(Player sender, Object packet, boolean isCanceled) {
        return true;
    }
}
