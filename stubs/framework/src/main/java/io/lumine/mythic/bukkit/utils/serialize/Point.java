// Stand-in for the framework plug-in's location value: a world position with a rotation.
package io.lumine.mythic.bukkit.utils.serialize;

import java.math.BigDecimal;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * A location by world name: "world,x,y,z" or "world,x,y,z,yaw,pitch".
 */
public final class Point {

    private final Position position;
    private final float yaw;
    private final float pitch;

    private Point(Position position, float yaw, float pitch) {
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public static Point of(Location location) {
        String world = location.getWorld() == null ? null : location.getWorld().getName();
        return new Point(new Position(world, location.getX(), location.getY(), location.getZ()), location.getYaw(), location.getPitch());
    }

    /**
     * Reads the short form; throws IllegalArgumentException when it does not fit.
     */
    public static Point deserialize(String text) {
        if (text == null) {
            throw new IllegalArgumentException("No location given");
        }
        String[] parts = text.trim().split("\\s*,\\s*");
        if (parts.length != 4 && parts.length != 6) {
            throw new IllegalArgumentException("Location needs world,x,y,z[,yaw,pitch]: " + text);
        }
        Position position = new Position(parts[0], Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
        float yaw = parts.length == 6 ? Float.parseFloat(parts[4]) : 0f;
        float pitch = parts.length == 6 ? Float.parseFloat(parts[5]) : 0f;
        return new Point(position, yaw, pitch);
    }

    public Position getPosition() {
        return this.position;
    }

    /**
     * The location; its world is null when no loaded world has the name.
     */
    public Location toLocation() {
        World world = this.position.getWorld() == null ? null : Bukkit.getWorld(this.position.getWorld());
        return new Location(world, this.position.getX(), this.position.getY(), this.position.getZ(), this.yaw, this.pitch);
    }

    /**
     * "world,x,y,z,yaw,pitch".
     */
    public String serializeShortForm() {
        return this.position.getWorld() + "," + number(this.position.getX()) + "," + number(this.position.getY()) + ","
                + number(this.position.getZ()) + "," + number(this.yaw) + "," + number(this.pitch);
    }

    @Override
    public String toString() {
        return serializeShortForm();
    }

    static String number(double value) {
        return plain(BigDecimal.valueOf(value));
    }

    static String number(float value) {
        return plain(new BigDecimal(Float.toString(value)));
    }

    private static String plain(BigDecimal value) {
        BigDecimal decimal = value.stripTrailingZeros();
        return decimal.scale() <= 0 ? decimal.toBigInteger().toString() : decimal.toPlainString();
    }

    /**
     * The world name and coordinates.
     */
    public static final class Position {
        private final String world;
        private final double x;
        private final double y;
        private final double z;

        Position(String world, double x, double y, double z) {
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public String getWorld() {
            return this.world;
        }

        public double getX() {
            return this.x;
        }

        public double getY() {
            return this.y;
        }

        public double getZ() {
            return this.z;
        }
    }
}
