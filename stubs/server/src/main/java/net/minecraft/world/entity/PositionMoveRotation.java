// Stand-in for the Minecraft server's position, motion and rotation bundle sent with a teleport.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

/**
 * A position, a motion and a yaw/pitch, as one teleport carries them.
 */
public record PositionMoveRotation(Vec3 position, Vec3 deltaMovement, float yRot, float xRot) {
}
