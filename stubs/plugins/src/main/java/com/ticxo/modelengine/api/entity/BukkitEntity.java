// Stand-in for the ModelEngine API: a model base backed by a Bukkit entity.
package com.ticxo.modelengine.api.entity;

import com.ticxo.modelengine.api.entity.data.BukkitEntityData;
import com.ticxo.modelengine.api.entity.data.EntityData;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * Follows the wrapped entity: same UUID, same location.
 */
public class BukkitEntity implements BaseEntity<Entity> {

    private final Entity original;
    private final BukkitEntityData data;
    private final BodyRotationController bodyRotationController = new BodyRotationController();

    public BukkitEntity(Entity original) {
        this.original = original;
        this.data = new BukkitEntityData(this);
    }

    @Override
    public Entity getOriginal() {
        return original;
    }

    @Override
    public UUID getUUID() {
        return original.getUniqueId();
    }

    @Override
    public Location getLocation() {
        return original.getLocation();
    }

    @Override
    public EntityData getData() {
        return data;
    }

    @Override
    public BodyRotationController getBodyRotationController() {
        return bodyRotationController;
    }
}
