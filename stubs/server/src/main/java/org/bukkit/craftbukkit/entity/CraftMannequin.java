// Stand-in for the Paper server: the host's mannequin.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mannequin;

public class CraftMannequin extends CraftLivingEntity implements Mannequin {

    public CraftMannequin(CraftServer server, CraftWorld world, Location location) {
        super(server, world, EntityType.MANNEQUIN, null, location);
    }
}
