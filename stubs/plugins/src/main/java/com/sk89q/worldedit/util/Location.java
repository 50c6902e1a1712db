// Stand-in for the WorldEdit API: a point in a world.
package com.sk89q.worldedit.util;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

/**
 * @param extent the world
 */
public record Location(World extent, double x, double y, double z) {

    public World getExtent() {
        return extent;
    }

    /** The block the point is in. */
    public BlockVector3 toBlockPoint() {
        return BlockVector3.at(x, y, z);
    }
}
