// Stand-in for the Paper server: the host's armour stand.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

public class CraftArmorStand extends CraftLivingEntity implements ArmorStand {

    private boolean marker;

    public CraftArmorStand(CraftServer server, CraftWorld world, Location location) {
        super(server, world, EntityType.ARMOR_STAND, null, location);
    }

    @Override
    public void setVisible(boolean visible) {
        setInvisible(!visible);
    }

    @Override
    public void setMarker(boolean marker) {
        // Only stores the flag; Paper also shrinks a marker stand's hitbox.
        this.marker = marker;
    }
}
