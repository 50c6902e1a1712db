// Stand-in for the Paper API: moves a mob towards a place.
package com.destroystokyo.paper.entity;

import org.bukkit.Location;
import org.bukkit.entity.Mob;

public interface Pathfinder {

    Mob getEntity();

    boolean moveTo(Location loc);

    boolean moveTo(Location loc, double speed);
}
