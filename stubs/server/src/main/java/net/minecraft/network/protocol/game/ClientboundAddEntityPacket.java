// Stand-in for the Minecraft server's spawn packet: an entity comes into a client's view.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/**
 * Spawns an entity on the client: id, uuid, position, rotation, type, type data, motion and head
 * yaw.
 */
public record ClientboundAddEntityPacket(int id, UUID uuid, double x, double y, double z, float xRot, float yRot,
                                         EntityType<?> type, int data, Vec3 movement, double yHeadRot)
        implements Packet<ClientGamePacketListener> {

    /**
     * Spawns the entity where it stands, with no motion.
     */
    public ClientboundAddEntityPacket(Entity entity) {
        this(entity.getId(), entity.getUUID(), entity.getX(), entity.getY(), entity.getZ(), entity.getXRot(), entity.getYRot(),
                entity.getType(), 0, Vec3.ZERO, entity.getYHeadRot());
    }

    public int getId() {
        return id;
    }

    public EntityType<?> getType() {
        return type;
    }
}
