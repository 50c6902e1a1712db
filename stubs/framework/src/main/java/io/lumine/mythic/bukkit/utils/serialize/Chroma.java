// Stand-in for the framework plug-in's colour value: an RGB colour read from hex, "r,g,b" or a colour name.
package io.lumine.mythic.bukkit.utils.serialize;

import java.util.Locale;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Color;

/**
 * An RGB colour.
 */
public final class Chroma {

    private final int red;
    private final int green;
    private final int blue;

    private Chroma(int red, int green, int blue) {
        this.red = clamp(red);
        this.green = clamp(green);
        this.blue = clamp(blue);
    }

    /**
     * Reads "#RRGGBB", "RRGGBB", "r,g,b" or a colour name such as "red"; null for null, blank or
     * unreadable text.
     */
    public static Chroma of(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        String value = text.trim();
        if (value.startsWith("&#")) {
            value = value.substring(1);
        }
        try {
            if (value.contains(",")) {
                String[] parts = value.split(",");
                if (parts.length != 3) {
                    return null;
                }
                return new Chroma(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
            }
            String hex = value.startsWith("#") ? value.substring(1) : value;
            if (hex.length() == 6 && hex.chars().allMatch(c -> Character.digit(c, 16) >= 0)) {
                int rgb = Integer.parseInt(hex, 16);
                return new Chroma((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
            }
        } catch (NumberFormatException ex) {
            return null;
        }
        NamedTextColor named = NamedTextColor.NAMES.value(value.toLowerCase(Locale.ROOT));
        return named == null ? null : new Chroma(named.red(), named.green(), named.blue());
    }

    /**
     * "#RRGGBB" in upper case.
     */
    public String toHexString() {
        return String.format(Locale.ROOT, "#%02X%02X%02X", this.red, this.green, this.blue);
    }

    public Color toBukkitColor() {
        return Color.fromRGB(this.red, this.green, this.blue);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Chroma chroma && chroma.red == this.red && chroma.green == this.green && chroma.blue == this.blue;
    }

    @Override
    public int hashCode() {
        return (this.red << 16) | (this.green << 8) | this.blue;
    }

    @Override
    public String toString() {
        return toHexString();
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
