// Stand-in for the Minecraft server's game event packet (e.g. a game mode change on the client).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * A game event with one float parameter; for CHANGE_GAME_MODE it is the mode (0 survival,
 * 1 creative, 2 adventure, 3 spectator).
 */
public record ClientboundGameEventPacket(Type event, float param) implements Packet<ClientGamePacketListener> {

    public static final Type CHANGE_GAME_MODE = new Type(3, "CHANGE_GAME_MODE");

    /**
     * A kind of game event: its protocol id and a name to print.
     */
    public record Type(int id, String name) {

        @Override
        public String toString() {
            return name;
        }
    }
}
