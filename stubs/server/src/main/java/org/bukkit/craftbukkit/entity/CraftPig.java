// Stand-in for the Paper server: the host's pig.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Pig;

public class CraftPig extends CraftMob implements Pig {

    public CraftPig(CraftServer server, CraftWorld world, Location location) {
        super(server, world, EntityType.PIG, location);
    }
}
