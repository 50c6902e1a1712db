/*
 * Supplies the v26_3 equipment and emote helpers, registers a VolatileBackImpl for BackAccessory
 * through addHelpers, and puts a second Netty handler into each player's pipeline. inject adds the
 * shared handlers through the base class and then a VolatilePassengerHandler holding that back
 * helper; uninject takes both out in the same order.
 */
package io.lumine.cosmetics.nms;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.nms.cosmetic.VolatileCosmeticHelper;
import io.lumine.cosmetics.nms.cosmetic.VolatileEquipmentCosmeticHelper;
import io.lumine.cosmetics.nms.v26_3.cosmetic.VolatileBackImpl;
import io.lumine.cosmetics.nms.v26_3.cosmetic.VolatileEmoteImpl;
import io.lumine.cosmetics.nms.v26_3.cosmetic.VolatileEquipmentImpl;
import io.lumine.cosmetics.nms.v26_3.network.VolatilePassengerHandler;
import io.lumine.cosmetics.types.back.BackAccessory;
import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import java.util.Map;

import org.bukkit.entity.Player;

/**
 * Version handler for Minecraft 26.3. Besides the shared packet handler it keeps back entities in
 * the passenger packets of their wearers.
 */
public class VolatileCodeEnabled_v26_3 extends VolatileCodeEnabled {

    /**
     * Pipeline key of the passenger handler, kept apart from PACKET_HANDLER_NAME so both handlers
     * can sit in the same pipeline.
     */
    private static final String PASSENGER_HANDLER_NAME = "mccosmetics_passengers";

    public VolatileCodeEnabled_v26_3(MCCosmeticsPlugin plugin) {
        super(plugin);
    }

    @Override
    protected VolatileEquipmentCosmeticHelper createEquipmentHelper() {
        return new VolatileEquipmentImpl(getPlugin(), this);
    }

    @Override
    protected VolatileCosmeticHelper createEmoteHelper() {
        return new VolatileEmoteImpl(getPlugin(), this);
    }

    @Override
    protected void addHelpers(Map<Class<? extends Cosmetic>, VolatileCosmeticHelper> helpers) {
        helpers.put(BackAccessory.class, new VolatileBackImpl(getPlugin()));
    }

    @Override
    public void inject(Player player) {
        super.inject(player);
        Channel channel = getChannel(player);
        if (channel == null) return;

        ChannelPipeline pipeline = channel.pipeline();
        // Checking the name first keeps a repeated inject from adding a second copy.
        if (pipeline.get(PASSENGER_HANDLER_NAME) == null) {
            // The cast holds because addHelpers registered a VolatileBackImpl under
            // BackAccessory.class.
            VolatileBackImpl backHelper = (VolatileBackImpl) getCosmeticHelper(BackAccessory.class);
            addHandler(pipeline, PASSENGER_HANDLER_NAME, new VolatilePassengerHandler(player, backHelper));
        }
    }

    @Override
    public void uninject(Player player) {
        super.uninject(player);
        Channel channel = getChannel(player);
        if (channel == null) return;

        ChannelPipeline pipeline = channel.pipeline();
        // Netty's remove by name throws when no handler has that name, so this lookup lets
        // uninject run on a player who was never injected.
        if (pipeline.get(PASSENGER_HANDLER_NAME) != null) {
            pipeline.remove(PASSENGER_HANDLER_NAME);
        }
    }
}
