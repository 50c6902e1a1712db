package io.lumine.cosmetics.util;

import io.lumine.cosmetics.types.modelengine.ModelAnchor;
import io.lumine.mythic.bukkit.utils.serialize.Orient;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * Turns offsets by a yaw or pitch given in radians. Both change the vector in place and return it.
 * The yaw follows Minecraft's convention, so an offset of (0, 0, 1) (in front of someone facing
 * south, yaw 0) ends up in front of them at any yaw.
 */
public final class VectorRotationUtil {

    private VectorRotationUtil() {
    }

    /**
     * Rotates around the vertical axis. A yaw of 90 degrees (facing west) turns (0, 0, 1) into
     * (-1, 0, 0).
     */
    public static Vector rotateYaw(Vector vector, double yaw) {
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        double x = vector.getX() * cos - vector.getZ() * sin;
        double z = vector.getX() * sin + vector.getZ() * cos;
        return vector.setX(x).setZ(z);
    }

    /**
     * An accessory's offset turned with its wearer, as a new vector: HEAD by the offset's pitch and
     * yaw plus the head's (from the location), BODY by the offset's yaw plus the body yaw.
     */
    public static Vector rotateOffset(Orient offset, ModelAnchor anchor, Location head, float bodyYaw) {
        Vector base = offset.getLocus().toVector();
        double yaw = Math.toRadians(offset.getDirection().getYaw());
        if (anchor == ModelAnchor.HEAD) {
            double pitch = Math.toRadians(offset.getDirection().getPitch());
            return rotateYaw(rotatePitch(base, pitch + Math.toRadians(head.getPitch())), yaw + Math.toRadians(head.getYaw()));
        }
        return rotateYaw(base, yaw + Math.toRadians(bodyYaw));
    }

    /**
     * Rotates around the sideways axis. A positive pitch (looking down) tips (0, 0, 1) downwards.
     */
    public static Vector rotatePitch(Vector vector, double pitch) {
        double cos = Math.cos(pitch);
        double sin = Math.sin(pitch);
        double y = vector.getY() * cos - vector.getZ() * sin;
        double z = vector.getY() * sin + vector.getZ() * cos;
        return vector.setY(y).setZ(z);
    }
}
