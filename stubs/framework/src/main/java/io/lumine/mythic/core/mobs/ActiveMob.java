// Stand-in for the framework's spawned instance of a mob type.
package io.lumine.mythic.core.mobs;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.mobs.MythicMob;

import java.util.Optional;
import java.util.UUID;

import lombok.Getter;

/**
 * One spawned mob: its type, entity and owner.
 */
public class ActiveMob {
    @Getter private final MythicMob type;
    @Getter private final AbstractEntity entity;
    private UUID owner;
    private boolean dead;

    public ActiveMob(MythicMob type, AbstractEntity entity) {
        this.type = type;
        this.entity = entity;
    }

    public void setOwnerUUID(UUID owner) {
        this.owner = owner;
    }

    public Optional<UUID> getOwner() {
        return Optional.ofNullable(owner);
    }

    /**
     * Removes the entity. Calling it again does nothing.
     */
    public void despawn() {
        if (dead) return;
        dead = true;
        if (entity.getBukkitEntity().isValid()) {
            entity.getBukkitEntity().remove();
        }
    }
}
