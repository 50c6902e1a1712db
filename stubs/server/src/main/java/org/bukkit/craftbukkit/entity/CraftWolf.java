// Stand-in for the Paper server: the host's wolf.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Wolf;

public class CraftWolf extends CraftMob implements Wolf {

    public CraftWolf(CraftServer server, CraftWorld world, Location location) {
        super(server, world, EntityType.WOLF, location);
    }
}
