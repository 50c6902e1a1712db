// Stand-in for the WorldGuard API: the regions of one world.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.GlobalProtectedRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Regions by id (ids ignore case); a region added under a taken id replaces the old one.
 */
public class RegionManager {

    private final Map<String, ProtectedRegion> regions = Collections.synchronizedMap(new LinkedHashMap<>());

    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId(), region);
    }

    public ApplicableRegionSet getApplicableRegions(BlockVector3 position) {
        Set<ProtectedRegion> found = new HashSet<>();
        ProtectedRegion global = null;
        synchronized (regions) {
            for (ProtectedRegion region : regions.values()) {
                if (region instanceof GlobalProtectedRegion) {
                    global = region;
                } else if (region.contains(position)) {
                    found.add(region);
                }
            }
        }
        return new ApplicableRegionSet(found, global);
    }
}
