// Stand-in for the WorldEdit API: a world as WorldEdit and WorldGuard see it.
package com.sk89q.worldedit.world;

/**
 * Worlds are told apart by name.
 */
public interface World {

    String getName();
}
