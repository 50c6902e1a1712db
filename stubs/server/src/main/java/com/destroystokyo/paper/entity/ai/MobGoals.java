// Stand-in for the Paper API: the AI goals of mobs.
package com.destroystokyo.paper.entity.ai;

import org.bukkit.entity.Mob;

public interface MobGoals {

    <T extends Mob> void removeAllGoals(T mob);

    <T extends Mob> boolean hasGoals(T mob);
}
