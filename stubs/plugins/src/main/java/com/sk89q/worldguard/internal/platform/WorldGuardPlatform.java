// Stand-in for the WorldGuard API: the server side of WorldGuard (its region container).
package com.sk89q.worldguard.internal.platform;

import com.sk89q.worldguard.protection.regions.RegionContainer;

/**
 * Holds the one region container.
 */
public class WorldGuardPlatform {

    private final RegionContainer regionContainer;

    public WorldGuardPlatform(RegionContainer regionContainer) {
        this.regionContainer = regionContainer;
    }

    public RegionContainer getRegionContainer() {
        return regionContainer;
    }
}
