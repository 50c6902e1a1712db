package io.lumine.cosmetics.api.players.wardrobe;

import io.lumine.cosmetics.api.cosmetics.Cosmetic;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * A client-side stand-in of a player that only that player sees, which cosmetics can be put on.
 */
public interface Mannequin {

    int getEntityId();

    UUID getUniqueId();

    /**
     * The player who owns and sees the mannequin.
     */
    Player getPlayer();

    Location getLocation();

    /**
     * The body yaw in degrees.
     */
    float getRotation();

    /**
     * Records, with the mannequin's tracker, a cosmetic type whose preview has to be removed when
     * the mannequin despawns.
     */
    void setCleanupWhenDone(Class<? extends Cosmetic> type);

    /**
     * Removes the mannequin. Whoever owns its tracker takes the recorded previews off first.
     */
    void despawn();
}
