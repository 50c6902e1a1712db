// Stand-in for the Minecraft server's camera packet: the client views through another entity.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/**
 * Makes the client look through the entity with this id (its own player to go back).
 */
public record ClientboundSetCameraPacket(int cameraId) implements Packet<ClientGamePacketListener> {

    public ClientboundSetCameraPacket(Entity camera) {
        this(camera.getId());
    }
}
