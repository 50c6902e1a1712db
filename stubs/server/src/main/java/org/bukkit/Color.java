// Stand-in for the Paper API: an ARGB colour.
package org.bukkit;

/** An immutable colour with alpha, red, green and blue from 0 to 255. */
public final class Color {

    public static final Color WHITE = fromRGB(0xFFFFFF);
    public static final Color BLACK = fromRGB(0x000000);
    public static final Color RED = fromRGB(0xFF0000);
    public static final Color GREEN = fromRGB(0x008000);
    public static final Color BLUE = fromRGB(0x0000FF);
    public static final Color YELLOW = fromRGB(0xFFFF00);
    public static final Color GRAY = fromRGB(0x808080);

    private final int alpha;
    private final int red;
    private final int green;
    private final int blue;

    private Color(int alpha, int red, int green, int blue) {
        check(alpha, "Alpha");
        check(red, "Red");
        check(green, "Green");
        check(blue, "Blue");
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    private static void check(int value, String what) {
        if (value < 0 || value > 255) {
            throw new IllegalArgumentException(what + " is not between 0-255: " + value);
        }
    }

    public static Color fromRGB(int red, int green, int blue) {
        return new Color(255, red, green, blue);
    }

    public static Color fromARGB(int alpha, int red, int green, int blue) {
        return new Color(alpha, red, green, blue);
    }

    public static Color fromRGB(int rgb) {
        if ((rgb >> 24) != 0) {
            throw new IllegalArgumentException("Extraneous data in: " + rgb);
        }
        return fromRGB(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
    }

    public static Color fromARGB(int argb) {
        return fromARGB(argb >>> 24 & 0xFF, argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF);
    }

    public int getAlpha() {
        return alpha;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public int asRGB() {
        return red << 16 | green << 8 | blue;
    }

    public int asARGB() {
        return alpha << 24 | asRGB();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color c && c.asARGB() == asARGB();
    }

    /**
     * The hash here is the ARGB value itself, unlike Bukkit's Color, which mixes that value with
     * the class's hash code; equal colours still give equal hashes, but the numbers differ.
     */
    @Override
    public int hashCode() {
        return asARGB();
    }

    @Override
    public String toString() {
        return "Color:[argb0x" + String.format("%08X", asARGB()) + "]";
    }
}
