// Stand-in for the Minecraft server's player: a view over the host player with its connection.
package net.minecraft.server.level;

import net.minecraft.network.Connection;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.LivingEntity;

import org.bukkit.craftbukkit.entity.CraftPlayer;

/**
 * A host player seen from the server side; {@link #connection} sends packets into the player's
 * netty channel ({@code connection.connection.channel}).
 */
public class ServerPlayer extends LivingEntity {

    public final ServerGamePacketListenerImpl connection;

    public ServerPlayer(CraftPlayer player) {
        super(player);
        this.connection = new ServerGamePacketListenerImpl(new Connection(player.getChannel()), this);
    }

    @Override
    public CraftPlayer getBukkitEntity() {
        return (CraftPlayer) super.getBukkitEntity();
    }
}
