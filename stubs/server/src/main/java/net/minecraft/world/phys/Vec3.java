// Stand-in for the Minecraft server's three-component vector.
package net.minecraft.world.phys;

/**
 * An immutable x, y, z vector.
 */
public record Vec3(double x, double y, double z) {

    public static final Vec3 ZERO = new Vec3(0, 0, 0);
}
