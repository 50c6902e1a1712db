// Stand-in for the WorldGuard API: asks which regions and flag values apply at a location.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.association.RegionAssociable;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;

import java.util.Set;

/**
 * A location in a world without regions gets an empty set (flag defaults).
 */
public class RegionQuery {

    private final RegionContainer container;

    RegionQuery(RegionContainer container) {
        this.container = container;
    }

    /**
     * This stub looks the regions up again on every call and caches nothing, whereas a WorldGuard
     * region query answers repeated lookups from its cache.
     */
    public ApplicableRegionSet getApplicableRegions(Location location) {
        RegionManager manager = container.get(location.getExtent());
        return manager == null ? new ApplicableRegionSet(Set.of(), null) : manager.getApplicableRegions(location.toBlockPoint());
    }

    public <V> V queryValue(Location location, RegionAssociable subject, Flag<V> flag) {
        return getApplicableRegions(location).queryValue(subject, flag);
    }

    public StateFlag.State queryState(Location location, RegionAssociable subject, StateFlag... flags) {
        return getApplicableRegions(location).queryState(subject, flags);
    }

    public boolean testState(Location location, RegionAssociable subject, StateFlag... flags) {
        return getApplicableRegions(location).testState(subject, flags);
    }
}
