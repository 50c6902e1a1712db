// Stand-in for the Paper API: the colours a map can show.
package org.bukkit.map;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/** A small palette of map colours; images are matched to the nearest colour, transparent pixels give 0. */
public final class MapPalette {

    private static final Color[] COLORS = {
            new Color(0, 0, 0, 0), new Color(127, 178, 56), new Color(247, 233, 163), new Color(199, 199, 199),
            new Color(255, 0, 0), new Color(160, 160, 255), new Color(167, 167, 167), new Color(0, 124, 0),
            new Color(255, 255, 255), new Color(164, 168, 184), new Color(151, 109, 77), new Color(112, 112, 112),
            new Color(64, 64, 255), new Color(143, 119, 72), new Color(255, 252, 245), new Color(216, 127, 51),
            new Color(178, 76, 216), new Color(102, 153, 216), new Color(229, 229, 51), new Color(127, 204, 25),
            new Color(242, 127, 165), new Color(76, 76, 76), new Color(153, 153, 153), new Color(76, 127, 153),
            new Color(127, 63, 178), new Color(51, 76, 178), new Color(102, 76, 51), new Color(102, 127, 51),
            new Color(153, 51, 51), new Color(25, 25, 25)
    };

    private MapPalette() {
    }

    /** Each pixel of the image (read at its size) as a palette index times 4 plus 2. */
    @Deprecated
    public static byte[] imageToBytes(Image image) {
        BufferedImage temp = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = temp.createGraphics();
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        int[] pixels = new int[temp.getWidth() * temp.getHeight()];
        temp.getRGB(0, 0, temp.getWidth(), temp.getHeight(), pixels, 0, temp.getWidth());
        byte[] result = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            result[i] = matchColor(new Color(pixels[i], true));
        }
        return result;
    }

    @Deprecated
    public static byte matchColor(Color color) {
        if (color.getAlpha() < 128) {
            return 0;
        }
        int best = 1;
        double bestDistance = Double.MAX_VALUE;
        // Uses plain squared RGB distance over these few base colours, while Paper weighs the
        // channels and searches its full palette of shaded colours.
        for (int i = 1; i < COLORS.length; i++) {
            Color c = COLORS[i];
            double d = Math.pow(color.getRed() - c.getRed(), 2) + Math.pow(color.getGreen() - c.getGreen(), 2)
                    + Math.pow(color.getBlue() - c.getBlue(), 2);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        // Always gives shade 2 of the chosen base colour, while Paper may return any of the
        // shades.
        return (byte) (best * 4 + 2);
    }
}
