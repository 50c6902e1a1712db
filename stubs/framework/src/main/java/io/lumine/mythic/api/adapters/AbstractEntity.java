// Stand-in for the framework's platform-neutral entity.
package io.lumine.mythic.api.adapters;

import io.lumine.mythic.bukkit.BukkitAdapter;

import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Wraps a host entity. Two wrappers of the same entity are equal.
 */
public class AbstractEntity {
    protected final Entity entity;

    public AbstractEntity(Entity entity) {
        this.entity = entity;
    }

    public Entity getBukkitEntity() {
        return entity;
    }

    public boolean isPlayer() {
        return entity instanceof Player;
    }

    public UUID getUniqueId() {
        return entity.getUniqueId();
    }

    public String getName() {
        return entity.getName();
    }

    public AbstractLocation getLocation() {
        return BukkitAdapter.adapt(entity.getLocation());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AbstractEntity other && other.entity.getUniqueId().equals(entity.getUniqueId());
    }

    @Override
    public int hashCode() {
        return entity.getUniqueId().hashCode();
    }
}
