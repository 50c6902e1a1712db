// Stand-in for the framework's mob type, read from its mob files.
package io.lumine.mythic.api.mobs;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.Locale;

import lombok.Getter;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/**
 * A mob type: its id, the vanilla entity type it spawns as ({@code Type}) and an optional display
 * name ({@code Display}, {@code &} colour codes).
 */
public class MythicMob {
    @Getter private final String internalName;
    @Getter private final EntityType entityType;
    @Getter private final String displayName;

    public MythicMob(String internalName, EntityType entityType, String displayName) {
        this.internalName = internalName;
        this.entityType = entityType;
        this.displayName = displayName;
    }

    /**
     * Spawns one at the location (the stand-in's mobs have no levels); null when it cannot be
     * spawned there (no world).
     */
    public ActiveMob spawn(AbstractLocation location, double level) {
        if (location == null || location.getWorld() == null) return null;
        Location at = BukkitAdapter.adapt(location);
        Entity entity = at.getWorld().spawnEntity(at, entityType);
        if (entity == null) return null;
        if (displayName != null && !displayName.isEmpty()) {
            entity.customName(LegacyComponentSerializer.legacyAmpersand().deserialize(displayName));
        }
        return new ActiveMob(this, BukkitAdapter.adapt(entity));
    }

    /**
     * Reads the entity type name; null when it names no entity type.
     */
    public static EntityType parseType(String name) {
        if (name == null) return null;
        try {
            return EntityType.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
