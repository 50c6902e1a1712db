// Stand-in for the framework plug-in's offset value: a position offset (locus) and a rotation (direction).
package io.lumine.mythic.bukkit.utils.serialize;

import org.bukkit.util.Vector;

/**
 * An offset "x,y,z[,yaw,pitch]"; spaces around the commas are allowed.
 */
public final class Orient {

    private final Locus locus;
    private final Direction direction;

    private Orient(Locus locus, Direction direction) {
        this.locus = locus;
        this.direction = direction;
    }

    public static Orient of(double x, double y, double z, float yaw, float pitch) {
        return new Orient(new Locus(x, y, z), new Direction(yaw, pitch));
    }

    /**
     * Reads "x,y,z" or "x,y,z,yaw,pitch"; throws IllegalArgumentException for anything else.
     */
    public static Orient deserialize(String text) {
        if (text == null) {
            throw new IllegalArgumentException("No offset given");
        }
        String[] parts = text.trim().split("\\s*,\\s*");
        if (parts.length != 3 && parts.length != 5) {
            throw new IllegalArgumentException("Offset needs x,y,z[,yaw,pitch]: " + text);
        }
        double x = Double.parseDouble(parts[0]);
        double y = Double.parseDouble(parts[1]);
        double z = Double.parseDouble(parts[2]);
        float yaw = parts.length == 5 ? Float.parseFloat(parts[3]) : 0f;
        float pitch = parts.length == 5 ? Float.parseFloat(parts[4]) : 0f;
        return of(x, y, z, yaw, pitch);
    }

    public Locus getLocus() {
        return this.locus;
    }

    public Direction getDirection() {
        return this.direction;
    }

    /**
     * "x,y,z,yaw,pitch" with numbers written without needless decimals.
     */
    public String serializeShortForm() {
        return Point.number(this.locus.getX()) + "," + Point.number(this.locus.getY()) + "," + Point.number(this.locus.getZ())
                + "," + Point.number(this.direction.getYaw()) + "," + Point.number(this.direction.getPitch());
    }

    /**
     * The offset part.
     */
    public static final class Locus {
        private final double x;
        private final double y;
        private final double z;

        Locus(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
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

        public Vector toVector() {
            return new Vector(this.x, this.y, this.z);
        }
    }

    /**
     * The rotation part.
     */
    public static final class Direction {
        private final float yaw;
        private final float pitch;

        Direction(float yaw, float pitch) {
            this.yaw = yaw;
            this.pitch = pitch;
        }

        public float getYaw() {
            return this.yaw;
        }

        public float getPitch() {
            return this.pitch;
        }
    }
}
