// Stand-in for the WorldEdit API: turns Bukkit worlds and locations into WorldEdit ones.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;

/**
 * Conversions between Bukkit and WorldEdit types.
 */
public final class BukkitAdapter {

    private BukkitAdapter() {}

    public static World adapt(org.bukkit.World world) {
        return new BukkitWorld(world);
    }

    public static Location adapt(org.bukkit.Location location) {
        return new Location(adapt(location.getWorld()), location.getX(), location.getY(), location.getZ());
    }
}
