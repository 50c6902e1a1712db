// Stand-in for the Minecraft server's map data; only its pixel patch record is used.
package net.minecraft.world.level.saveddata.maps;

/**
 * A map's data; the stand-in holds only the patch type that map packets carry.
 */
public final class MapItemSavedData {

    private MapItemSavedData() {
    }

    /**
     * A rectangle of map colours (one byte a pixel, row by row) starting at startX, startY.
     */
    public record MapPatch(int startX, int startY, int width, int height, byte[] mapColors) {

        @Override
        public String toString() {
            return "MapPatch[startX=" + startX + ", startY=" + startY + ", width=" + width + ", height=" + height
                    + ", mapColors=" + mapColors.length + " bytes]";
        }
    }
}
