/*
 * Describes a display position as an offset and rotation relative to a base location, measured in
 * the base's own yaw frame. resolve turns the stored offset into a world location, and
 * fromLocation applies the inverse rotation to capture a node from a target location, so a node
 * captured against a base resolves back to that target. A null or blank id becomes "main".
 */
package io.lumine.cosmetics.shops;

import java.util.Locale;

import lombok.Getter;

import org.bukkit.Location;

@Getter
public class ShopDisplayNode {
    private final String id;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;

    public ShopDisplayNode(String id, double x, double y, double z, float yaw, float pitch) {
        this.id = id == null || id.isBlank() ? "main" : id.toLowerCase(Locale.ROOT);
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public Location resolve(Location base) {
        Location resolved = base.clone();
        double radians = Math.toRadians(base.getYaw());
        // Rotates the local x/z offset by the base yaw; e.g. at yaw 90 the local offset (1,0,0)
        // becomes (0,0,1), and y is never rotated.
        double rotatedX = this.x * Math.cos(radians) - this.z * Math.sin(radians);
        double rotatedZ = this.x * Math.sin(radians) + this.z * Math.cos(radians);

        resolved.add(new org.bukkit.util.Vector(rotatedX, this.y, rotatedZ));
        resolved.setYaw(base.getYaw() + this.yaw);
        resolved.setPitch(base.getPitch() + this.pitch);
        return resolved;
    }

    public boolean isMain() {
        return "main".equals(this.id);
    }

    public static ShopDisplayNode main() {
        return new ShopDisplayNode("main", 0D, 0D, 0D, 0F, 0F);
    }

    public static ShopDisplayNode fromLocation(String id, Location base, Location target) {
        double deltaX = target.getX() - base.getX();
        double deltaY = target.getY() - base.getY();
        double deltaZ = target.getZ() - base.getZ();

        double radians = Math.toRadians(base.getYaw());
        // Rotates the world delta by the negative base yaw, inverting the rotation in resolve so
        // resolve(base) reproduces the target position.
        double localX = deltaX * Math.cos(radians) + deltaZ * Math.sin(radians);
        double localZ = -deltaX * Math.sin(radians) + deltaZ * Math.cos(radians);

        // The yaw difference is wrapped into the normalized range, while pitch is stored
        // unwrapped.
        float relativeYaw = Location.normalizeYaw(target.getYaw() - base.getYaw());
        float relativePitch = target.getPitch() - base.getPitch();
        return new ShopDisplayNode(id, localX, deltaY, localZ, relativeYaw, relativePitch);
    }
}
