// Stand-in for the Paper API: an entity with health and equipment.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;

/**
 * Extends only Entity; Paper's also extends Damageable and Attributable.
 */
public interface LivingEntity extends Entity {

    double getEyeHeight();

    Location getEyeLocation();

    EntityEquipment getEquipment();

    double getHealth();

    void setHealth(double health);

    void setInvisible(boolean invisible);

    boolean isInvisible();

    void setAI(boolean ai);

    boolean hasAI();

    void setCollidable(boolean collidable);

    boolean isCollidable();

    void setRemoveWhenFarAway(boolean remove);

    boolean getRemoveWhenFarAway();
}
