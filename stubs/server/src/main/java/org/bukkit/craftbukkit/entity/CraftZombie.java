// Stand-in for the Paper server: the host's zombie.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Zombie;

public class CraftZombie extends CraftMob implements Zombie {

    public CraftZombie(CraftServer server, CraftWorld world, Location location) {
        super(server, world, EntityType.ZOMBIE, location);
    }
}
