// Stand-in for the Minecraft server's play connection of one player: sends packets to its channel.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player's play connection. {@link #send} writes the packet into the channel's pipeline, so
 * outbound handlers see it before it reaches the end of the channel.
 */
public class ServerGamePacketListenerImpl implements ServerGamePacketListener {

    public final Connection connection;
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.connection = connection;
        this.player = player;
    }

    public void send(Packet<?> packet) {
        connection.channel.writeAndFlush(packet);
    }
}
