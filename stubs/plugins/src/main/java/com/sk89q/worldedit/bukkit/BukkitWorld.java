// Stand-in for the WorldEdit API: a WorldEdit world backed by a Bukkit world.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;

/**
 * @param world the Bukkit world
 */
public record BukkitWorld(org.bukkit.World world) implements World {

    @Override
    public String getName() {
        return world.getName();
    }
}
