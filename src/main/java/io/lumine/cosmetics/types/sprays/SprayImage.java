package io.lumine.cosmetics.types.sprays;

import io.lumine.mythic.bukkit.utils.logging.Log;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import lombok.Getter;

/**
 * A spray's picture, read once and scaled to the 128 by 128 pixels of a map, with the map id it is
 * drawn under. The image is null when the file could not be read.
 */
@Getter
public class SprayImage {
    public static final int MAP_SIZE = 128;

    private final File file;
    private final int mapId;
    private final BufferedImage image;

    public SprayImage(SprayManager manager, File file, int mapId) {
        this.file = file;
        this.mapId = mapId;
        this.image = read(file);
    }

    private static BufferedImage read(File file) {
        try {
            BufferedImage source = ImageIO.read(file);
            if (source == null) {
                Log.warn("Spray image '" + file.getName() + "' is not a readable image.");
                return null;
            }
            // Always redrawn, so the result is ARGB and exactly map-sized whatever the source was.
            BufferedImage scaled = new BufferedImage(MAP_SIZE, MAP_SIZE, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = scaled.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.drawImage(source, 0, 0, MAP_SIZE, MAP_SIZE, null);
            graphics.dispose();
            return scaled;
        } catch (IOException ex) {
            Log.warn("Could not read spray image '" + file.getName() + "': " + ex.getMessage());
            return null;
        }
    }
}
