package io.lumine.cosmetics.nms.v26_3.cosmetic;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.nms.VolatileCodeEnabled_v26_3;
import io.lumine.cosmetics.nms.cosmetic.VolatileCosmeticHelper;
import io.lumine.mythic.bukkit.utils.reflection.Reflector;

import java.util.Arrays;
import java.util.function.IntUnaryOperator;

import lombok.Getter;

import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Keeps a player's back entity riding them on every client: passenger packets for a wearer are
 * sent with the back entity's id added, so a change of the wearer's other passengers never drops
 * it.
 */
public class VolatileBackImpl implements VolatileCosmeticHelper {
    /**
     * Write access to the packet's passenger ids, as mergePassengers adds one to a packet already
     * on its way out.
     */
    private static final Reflector<ClientboundSetPassengersPacket> refPassengers = new Reflector<ClientboundSetPassengersPacket>(ClientboundSetPassengersPacket.class, "passengers");
    private static final int NO_PASSENGER = -1;

    @Getter
    private final MCCosmeticsPlugin plugin;

    private final VolatileCodeEnabled_v26_3 nmsHandler;

    public VolatileBackImpl(MCCosmeticsPlugin plugin, VolatileCodeEnabled_v26_3 nmsHandler) {
        this.plugin = plugin;
        this.nmsHandler = nmsHandler;
    }

    /**
     * The id of the back entity worn by the vehicle, as the player's client knows it: the wearer
     * sees their wearer-only entity where there is one, everyone else the shared one. -1 when the
     * vehicle is not a player in the viewer's world or wears no rendered back accessory.
     *
     * @param player The player the packet goes to
     * @param vehicleId The id of the entity the passengers ride
     */
    public int getBackPassengerId(Player player, int vehicleId) {
        if (player == null) return NO_PASSENGER;
        if (player.getEntityId() == vehicleId) {
            return plugin.getBackManager().getWearerEntityId(player);
        }
        Entity vehicle = nmsHandler.getEntity(player.getWorld(), vehicleId);
        if (!(vehicle instanceof Player wearer)) return NO_PASSENGER;
        return plugin.getBackManager().getBackEntityId(wearer);
    }

    /**
     * Adds the back entity to a passenger packet. Any other packet, a vehicle without a back entity
     * and a packet that already lists it come back untouched; the packet is changed in place and
     * returned.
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
        refPassengers.set(passengersPacket, "passengers", merged);
        return packet;
    }

    @Override
    public boolean read(Player sender, Object packet, boolean isCanceled) {
        return true;
    }
}
