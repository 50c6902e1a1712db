// Stand-in for the WorldEdit API: a block position.
package com.sk89q.worldedit.math;

/**
 * Whole block coordinates.
 */
public record BlockVector3(int x, int y, int z) {

    public static BlockVector3 at(double x, double y, double z) {
        return new BlockVector3((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
}
