// Stand-in for the WorldGuard API: a player as WorldGuard sees it.
package com.sk89q.worldguard;

import com.sk89q.worldguard.protection.association.RegionAssociable;

import java.util.UUID;

/**
 * @param name     the player's name
 * @param uniqueId the player's UUID
 */
public record LocalPlayer(String name, UUID uniqueId) implements RegionAssociable {
}
