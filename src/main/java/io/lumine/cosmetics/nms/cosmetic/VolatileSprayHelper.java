/*
 * Declares the one spray operation: drawing a map spray at a location and block face with a map
 * id, returning an int.
 */
package io.lumine.cosmetics.nms.cosmetic;

import io.lumine.cosmetics.types.sprays.types.MapSpray;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;

public interface VolatileSprayHelper extends VolatileCosmeticHelper {

    int drawMapSpray(MapSpray spray, Location center, BlockFace face, int mapId);
}
