// Stand-in for the framework's spawned instance of a mob type.
package io.lumine.mythic.core.mobs;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.MythicBukkit;

import java.util.Optional;
import java.util.UUID;

import lombok.Getter;

/**
 * One spawned mob: its type, entity, level and owner.
 */
public class ActiveMob {
    @Getter private final MythicMob type;
    @Getter private final AbstractEntity entity;
    @Getter private final double level;
    private UUID owner;
    @Getter private boolean dead;

    public ActiveMob(MythicMob type, AbstractEntity entity, double level) {
        this.type = type;
        this.entity = entity;
        this.level = level;
    }

    public void setOwnerUUID(UUID owner) {
        this.owner = owner;
    }

    public Optional<UUID> getOwner() {
        return Optional.ofNullable(owner);
    }

    /**
     * Removes the entity and forgets the mob. Calling it again does nothing.
     */
    public void despawn() {
        if (dead) return;
        dead = true;
        if (entity.getBukkitEntity().isValid()) {
            entity.getBukkitEntity().remove();
        }
        MythicBukkit.inst().getMobManager().untrack(this);
    }
}
