// Stand-in for the Paper server: the host's cat.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Cat;

public class CraftCat extends CraftMob implements Cat {

    public CraftCat(CraftServer server, CraftWorld world, Location location) {
        super(server, world, EntityType.CAT, location);
    }
}
