// Stand-in for the WorldGuard API: the regions at one point and the flag values they give.
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.protection.association.RegionAssociable;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A flag's value is the one set by the highest-priority regions that set it (for state flags DENY
 * wins among equals); the global region counts only where none of the others set it; failing
 * all, the flag's default.
 */
public class ApplicableRegionSet implements Iterable<ProtectedRegion> {

    private final Set<ProtectedRegion> regions;
    private final ProtectedRegion global;

    public ApplicableRegionSet(Set<ProtectedRegion> regions, ProtectedRegion global) {
        this.regions = Collections.unmodifiableSet(new TreeSet<>(regions));
        this.global = global;
    }

    /** The regions at the point, highest priority first, the global region left out. */
    public Set<ProtectedRegion> getRegions() {
        return regions;
    }

    public int size() {
        return regions.size();
    }

    @Override
    public Iterator<ProtectedRegion> iterator() {
        return regions.iterator();
    }

    public <V> V queryValue(RegionAssociable subject, Flag<V> flag) {
        List<V> values = new ArrayList<>();
        Integer priority = null;
        for (ProtectedRegion region : regions) {
            V value = region.getFlag(flag);
            if (value == null) {
                continue;
            }
            if (priority != null && region.getPriority() < priority) {
                break;
            }
            priority = region.getPriority();
            values.add(value);
        }
        if (values.isEmpty() && global != null) {
            V value = global.getFlag(flag);
            if (value != null) {
                values.add(value);
            }
        }
        if (values.isEmpty()) {
            return flag.getDefault();
        }
        if (flag instanceof StateFlag && values.contains(StateFlag.State.DENY)) {
            return values.get(values.indexOf(StateFlag.State.DENY));
        }
        return values.get(0);
    }

    /** The flags' values combined: DENY if any denies, else ALLOW if any allows, else null. */
    public StateFlag.State queryState(RegionAssociable subject, StateFlag... flags) {
        StateFlag.State[] states = new StateFlag.State[flags.length];
        for (int i = 0; i < flags.length; i++) {
            states[i] = queryValue(subject, flags[i]);
        }
        return StateFlag.combine(states);
    }

    public boolean testState(RegionAssociable subject, StateFlag... flags) {
        return queryState(subject, flags) == StateFlag.State.ALLOW;
    }
}
