package io.lumine.cosmetics.api.events;

import io.lumine.cosmetics.api.players.CosmeticProfile;

import lombok.Getter;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired after a player's profile is saved and dropped from memory, e.g. when they quit.
 */
public class CosmeticPlayerUnloadedEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    @Getter private final CosmeticProfile profile;

    public CosmeticPlayerUnloadedEvent(CosmeticProfile profile) {
        this.profile = profile;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
