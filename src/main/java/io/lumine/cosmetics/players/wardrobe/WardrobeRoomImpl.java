/*
 * Immutable record of one wardrobe room: its id, NPC, viewer and leave locations, permission and
 * radius, with getters generated by Lombok. When built by WardrobeSettings, any location or the
 * permission may be null, and the radius is -1 if unset.
 */
package io.lumine.cosmetics.players.wardrobe;

import io.lumine.cosmetics.api.players.wardrobe.WardrobeRoom;

import lombok.Getter;

import org.bukkit.Location;

@Getter
public class WardrobeRoomImpl implements WardrobeRoom {

    private final String id;
    private final Location npcLocation;
    private final Location viewerLocation;
    private final Location leaveLocation;
    private final String permission;
    private final int radius;

    public WardrobeRoomImpl(String id, Location npcLocation, Location viewerLocation, Location leaveLocation, String permission, int radius) {
        this.id = id;
        this.npcLocation = npcLocation;
        this.viewerLocation = viewerLocation;
        this.leaveLocation = leaveLocation;
        this.permission = permission;
        this.radius = radius;
    }
}
