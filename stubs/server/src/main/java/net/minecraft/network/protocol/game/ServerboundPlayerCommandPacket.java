// Stand-in for the Minecraft server's player command packet (sneak, sprint, riding jump).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * A player action sent by the client for the entity with this id.
 */
public record ServerboundPlayerCommandPacket(int id, Action action) implements Packet<ServerGamePacketListener> {

    public Action getAction() {
        return action;
    }

    /**
     * The actions a client reports.
     */
    public enum Action {
        PRESS_SHIFT_KEY,
        RELEASE_SHIFT_KEY,
        START_RIDING_JUMP,
        STOP_RIDING_JUMP
    }
}
