/*
 * Passes every outbound Netty message through VolatileBackImpl.mergePassengers before forwarding
 * it, supplying a per-player passenger id lookup. If merging throws, the stack trace is printed
 * and the unmodified message still goes out.
 */
package io.lumine.cosmetics.nms.v26_3.network;

import io.lumine.cosmetics.nms.v26_3.cosmetic.VolatileBackImpl;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.util.function.IntUnaryOperator;

import org.bukkit.entity.Player;

public class VolatilePassengerHandler extends ChannelOutboundHandlerAdapter {

    private final IntUnaryOperator backPassengerId;

    public VolatilePassengerHandler(Player player, VolatileBackImpl backHelper) {
        // The lambda captures this player and helper, so each handler instance serves a single
        // player's channel.
        backPassengerId = value -> backHelper.getBackPassengerId(player, value);
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object packet, ChannelPromise promise) throws Exception {
        try {
            packet = VolatileBackImpl.mergePassengers(packet, backPassengerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.write(ctx, packet, promise);
    }
}
