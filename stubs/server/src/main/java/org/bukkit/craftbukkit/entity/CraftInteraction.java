// Stand-in for the Paper server: the host's interaction box.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Interaction;

public class CraftInteraction extends CraftEntity implements Interaction {

    private float width = 1;
    private float height = 1;
    private boolean responsive;

    public CraftInteraction(CraftServer server, CraftWorld world, Location location) {
        super(server, world, EntityType.INTERACTION, null, location);
    }

    @Override
    public void setInteractionWidth(float width) {
        this.width = width;
    }

    @Override
    public void setInteractionHeight(float height) {
        this.height = height;
    }

    @Override
    public void setResponsive(boolean response) {
        this.responsive = response;
    }
}
