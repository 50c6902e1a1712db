// Stand-in for the WorldGuard API: every world's region manager.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * A world's manager is made (and filled by the loader) on first use.
 */
public class RegionContainer {

    private final Map<String, RegionManager> managers = new ConcurrentHashMap<>();
    private final Function<String, RegionManager> loader;

    /**
     * @param loader makes the manager of a world, by world name
     */
    public RegionContainer(Function<String, RegionManager> loader) {
        this.loader = loader;
    }

    public RegionManager get(World world) {
        return world == null ? null : managers.computeIfAbsent(world.getName(), loader);
    }

    public RegionQuery createQuery() {
        return new RegionQuery(this);
    }

    /** Drops every loaded manager, so the next use loads them again. */
    public void unload() {
        managers.clear();
    }
}
