// Stand-in for the Minecraft server's map id (the number of a map item's image).
package net.minecraft.world.level.saveddata.maps;

/**
 * The id of a map.
 */
public record MapId(int id) {
}
