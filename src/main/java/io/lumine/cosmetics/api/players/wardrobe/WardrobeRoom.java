package io.lumine.cosmetics.api.players.wardrobe;

import org.bukkit.Location;

/**
 * A fixed place to try cosmetics on: the player stands at the viewer location, the mannequin at
 * the NPC location, and the player is put at the leave location on exit. Locations may be null
 * when the room is not fully set up.
 */
public interface WardrobeRoom {

    String getId();

    Location getNpcLocation();

    Location getViewerLocation();

    Location getLeaveLocation();

    /**
     * Null when anyone may use the room.
     */
    String getPermission();

    /**
     * How far the player may walk from the viewer location before the wardrobe closes; -1 when
     * the configured wardrobe radius applies.
     */
    int getRadius();
}
