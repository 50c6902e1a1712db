// Stand-in for the Minecraft server's network connection: the player's netty channel.
package net.minecraft.network;

import io.netty.channel.Channel;

/**
 * Holds the netty channel of one player; packet handlers go in its pipeline.
 */
public class Connection {

    public final Channel channel;

    public Connection(Channel channel) {
        this.channel = channel;
    }
}
