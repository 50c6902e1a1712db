// Stand-in for the framework's version-specific mob AI helper.
package io.lumine.mythic.bukkit.volatilecode;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;

import org.bukkit.entity.Mob;

/**
 * Steers mobs.
 */
public class VolatileAIHandler {

    /**
     * Sets a mob walking toward the location at the given speed; false when the entity is no mob or
     * no path is found.
     */
    public boolean navigateToLocation(AbstractEntity entity, AbstractLocation location, double speed) {
        if (entity == null || location == null || !(entity.getBukkitEntity() instanceof Mob mob)) return false;
        return mob.getPathfinder().moveTo(BukkitAdapter.adapt(location), speed);
    }
}
