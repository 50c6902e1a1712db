// Stand-in for the Paper server: the host's armour stand.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

public class CraftArmorStand extends CraftLivingEntity implements ArmorStand {

    private boolean visible = true;
    private boolean marker;
    private boolean small;
    private boolean basePlate = true;
    private boolean arms;

    public CraftArmorStand(CraftServer server, CraftWorld world, Location location) {
        super(server, world, EntityType.ARMOR_STAND, null, location);
    }

    @Override
    public boolean isVisible() {
        return visible && !isInvisible();
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        setInvisible(!visible);
    }

    @Override
    public boolean isMarker() {
        return marker;
    }

    @Override
    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    @Override
    public boolean isSmall() {
        return small;
    }

    @Override
    public void setSmall(boolean small) {
        this.small = small;
    }

    @Override
    public boolean hasBasePlate() {
        return basePlate;
    }

    @Override
    public void setBasePlate(boolean basePlate) {
        this.basePlate = basePlate;
    }

    @Override
    public boolean hasArms() {
        return arms;
    }

    @Override
    public void setArms(boolean arms) {
        this.arms = arms;
    }
}
