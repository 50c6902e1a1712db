package io.lumine.cosmetics.nms;

import io.lumine.cosmetics.nms.cosmetic.VolatileCosmeticHelper;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.util.ReferenceCountUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

import org.bukkit.entity.Player;

/**
 * Hands one player's packets to every helper: incoming ones to read, outgoing ones to write.
 * A helper that throws is logged and skipped, so the connection never breaks on it.
 */
public class VolatilePacketInterceptor extends ChannelDuplexHandler {

    private final Player player;
    private final List<VolatileCosmeticHelper> packetHelpers;

    public VolatilePacketInterceptor(Player player, List<VolatileCosmeticHelper> packetHelpers) {
        this.player = player;
        this.packetHelpers = packetHelpers;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (!(msg instanceof Packet<?>)) {
            super.channelRead(ctx, msg);
            return;
        }

        boolean canceled = false;
        for (VolatileCosmeticHelper helper : packetHelpers) {
            try {
                if (!helper.read(player, msg, canceled)) {
                    canceled = true;
                }
            } catch (Exception e) {
                Log.error("Error handling incoming " + msg.getClass().getSimpleName() + " for " + player.getName() + ": " + e);
            }
        }

        if (canceled) {
            ReferenceCountUtil.release(msg);
        } else {
            super.channelRead(ctx, msg);
        }
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (!(msg instanceof Packet<?>)) {
            super.write(ctx, msg, promise);
            return;
        }

        // Each helper sees every packet the helpers before it left, once, so a packet a helper
        // adds is not handed back to that helper.
        List<Object> packets = List.of(msg);
        for (VolatileCosmeticHelper helper : packetHelpers) {
            List<Object> next = new ArrayList<>(packets.size());
            for (Object packet : packets) {
                List<Object> replaced = null;
                try {
                    replaced = helper.write(player, packet);
                } catch (Exception e) {
                    Log.error("Error handling outgoing " + packet.getClass().getSimpleName() + " for " + player.getName() + ": " + e);
                }
                if (replaced == null) {
                    next.add(packet);
                    continue;
                }
                // A list that does not hold the packet itself follows it; one that does
                // replaces it, so the packet goes out where the list puts it.
                if (!containsItself(replaced, packet)) {
                    next.add(packet);
                }
                for (Object out : replaced) {
                    if (out != null) next.add(out);
                }
            }
            packets = next;
        }

        if (packets.size() == 1 && packets.get(0) == msg) {
            super.write(ctx, msg, promise);
            return;
        }
        // The caller's promise completes with the last packet written.
        for (int i = 0; i < packets.size(); i++) {
            ctx.write(packets.get(i), i == packets.size() - 1 ? promise : ctx.voidPromise());
        }
    }

    private boolean containsItself(List<Object> packets, Object packet) {
        for (Object out : packets) {
            if (out == packet) return true;
        }
        return false;
    }
}
