// Stand-in for the Minecraft server's map decoration (a marker on a map); only its type is used.
package net.minecraft.world.level.saveddata.maps;

/**
 * A marker drawn on a map; the stand-in sends none, so it has no content.
 */
public final class MapDecoration {

    private MapDecoration() {
    }
}
