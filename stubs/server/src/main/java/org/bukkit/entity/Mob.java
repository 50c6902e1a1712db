// Stand-in for the Paper API: a living entity with AI.
package org.bukkit.entity;

import com.destroystokyo.paper.entity.Pathfinder;

public interface Mob extends LivingEntity {

    Pathfinder getPathfinder();

    void setTarget(LivingEntity target);

    LivingEntity getTarget();

    void setAware(boolean aware);
}
