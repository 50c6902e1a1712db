// Stand-in for the Minecraft server's player input packet: the keys a client holds.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Input;

/**
 * The client's current input (jump and sneak included).
 */
public record ServerboundPlayerInputPacket(Input input) implements Packet<ServerGamePacketListener> {
}
