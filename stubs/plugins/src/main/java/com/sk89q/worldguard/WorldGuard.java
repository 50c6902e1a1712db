// Stand-in for the WorldGuard API: the entry point (flag registry and platform).
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import java.util.function.Function;

/**
 * One instance. Until the WorldGuard plug-in sets its region loader, every world starts empty.
 */
public final class WorldGuard {

    private static final WorldGuard INSTANCE = new WorldGuard();

    private final FlagRegistry flagRegistry = new FlagRegistry();
    private volatile Function<String, RegionManager> regionLoader = world -> new RegionManager();
    private final WorldGuardPlatform platform = new WorldGuardPlatform(new RegionContainer(world -> regionLoader.apply(world)));

    private WorldGuard() {}

    public static WorldGuard getInstance() {
        return INSTANCE;
    }

    public FlagRegistry getFlagRegistry() {
        return flagRegistry;
    }

    public WorldGuardPlatform getPlatform() {
        return platform;
    }

    /** Sets how a world's regions are loaded and drops those loaded so far. */
    public void setRegionLoader(Function<String, RegionManager> loader) {
        this.regionLoader = loader;
        platform.getRegionContainer().unload();
    }
}
