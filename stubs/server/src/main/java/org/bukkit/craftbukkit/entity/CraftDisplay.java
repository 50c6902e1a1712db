// Stand-in for the Paper server: the host's display entity.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Display;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Transformation;

public abstract class CraftDisplay extends CraftEntity implements Display {

    private Billboard billboard = Billboard.FIXED;
    private Transformation transformation = Transformation.identity();

    protected CraftDisplay(CraftServer server, CraftWorld world, EntityType type, Location location) {
        super(server, world, type, null, location);
    }

    @Override
    public void setBillboard(Billboard billboard) {
        this.billboard = billboard;
    }

    @Override
    public Transformation getTransformation() {
        // Returns the stored instance; Paper builds a new Transformation from the entity data each
        // call.
        return transformation;
    }

    @Override
    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }
}
