// Stand-in for the Paper server: the host's horse.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;

public class CraftHorse extends CraftMob implements Horse {

    public CraftHorse(CraftServer server, CraftWorld world, Location location) {
        super(server, world, EntityType.HORSE, location);
    }
}
