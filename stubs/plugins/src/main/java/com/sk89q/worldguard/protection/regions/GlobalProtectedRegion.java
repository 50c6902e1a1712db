// Stand-in for the WorldGuard API: the region covering a whole world (__global__).
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

/**
 * Contains every point; its flags count only where no other region sets them.
 */
public class GlobalProtectedRegion extends ProtectedRegion {

    public static final String GLOBAL_REGION = "__global__";

    public GlobalProtectedRegion(String id) {
        super(id);
    }

    @Override
    public boolean contains(BlockVector3 position) {
        return true;
    }
}
