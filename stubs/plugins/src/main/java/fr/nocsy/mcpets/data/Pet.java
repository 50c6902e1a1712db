// Stand-in for the MCPets API: a pet kind, and a live pet following its owner.
package fr.nocsy.mcpets.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * The kinds are loaded by the MCPets stand-in plug-in; getFromId hands out a fresh copy of a
 * kind, which spawn turns into the owner's one live pet (an entity of the kind's type near the
 * owner, kept close by the plug-in).
 */
public class Pet {

    /** spawn result: the pet is out. */
    public static final int SPAWNED = 0;
    /** spawn result: the owner lacks the kind's permission. */
    public static final int NO_PERMISSION = 1;
    /** spawn result: the location has no world, or the entity could not be made. */
    public static final int NOT_SPAWNABLE = 2;
    /** spawn result: this copy is already out. */
    public static final int ALREADY_SPAWNED = 3;

    private static final Map<String, Pet> KINDS = new ConcurrentHashMap<>();
    private static final Map<UUID, Pet> ACTIVE = new ConcurrentHashMap<>();

    private final String id;
    private final EntityType entityType;
    private final String displayName;
    private final String permission;
    private UUID owner;
    private Entity activeEntity;

    public Pet(String id, EntityType entityType, String displayName, String permission) {
        this.id = id;
        this.entityType = entityType;
        this.displayName = displayName;
        this.permission = permission;
    }

    /** A fresh copy of the kind with this id, or null. */
    public static Pet getFromId(String id) {
        Pet kind = id == null ? null : KINDS.get(id);
        return kind == null ? null : kind.copy();
    }

    /** The owner's live pet, or null. */
    public static Pet fromOwner(UUID owner) {
        return owner == null ? null : ACTIVE.get(owner);
    }

    /** Every live pet by owner. */
    public static Map<UUID, Pet> getActivePets() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(ACTIVE));
    }

    /** Replaces the known kinds; used by the stand-in plug-in's loader. */
    public static void replaceKinds(Map<String, Pet> kinds) {
        KINDS.clear();
        KINDS.putAll(kinds);
    }

    public Pet copy() {
        return new Pet(id, entityType, displayName, permission);
    }

    public Entity getActiveEntity() {
        return activeEntity;
    }

    /**
     * Brings the pet out for the owner at the location; the owner's pet out before is despawned
     * as REPLACED.
     *
     * @return SPAWNED, NO_PERMISSION, NOT_SPAWNABLE or ALREADY_SPAWNED
     */
    public int spawn(Player owner, Location at) {
        if (activeEntity != null) {
            return ALREADY_SPAWNED;
        }
        if (permission != null && !owner.hasPermission(permission)) {
            return NO_PERMISSION;
        }
        if (at == null || at.getWorld() == null) {
            return NOT_SPAWNABLE;
        }
        Pet previous = ACTIVE.get(owner.getUniqueId());
        if (previous != null) {
            previous.despawn(PetDespawnReason.REPLACED);
        }
        Entity entity = at.getWorld().spawnEntity(at, entityType);
        if (entity == null) {
            return NOT_SPAWNABLE;
        }
        if (displayName != null) {
            entity.customName(MiniMessage.miniMessage().deserialize(displayName));
        }
        this.owner = owner.getUniqueId();
        this.activeEntity = entity;
        ACTIVE.put(this.owner, this);
        return SPAWNED;
    }

    /**
     * Removes the pet's entity.
     *
     * @return whether it was out
     */
    public boolean despawn(PetDespawnReason reason) {
        if (activeEntity == null) {
            return false;
        }
        activeEntity.remove();
        activeEntity = null;
        ACTIVE.remove(owner, this);
        return true;
    }

    @Override
    public String toString() {
        return "Pet{" + id + ", " + entityType + (owner == null ? "" : ", owner " + owner) + "}";
    }
}
