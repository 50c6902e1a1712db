package io.lumine.cosmetics.api.players.wardrobe;

import io.lumine.cosmetics.api.cosmetics.Cosmetic;

import org.bukkit.entity.Player;

/**
 * One mannequin's owner as the version handler sees it: who sees the mannequin, what it should
 * copy from them, and which cosmetic types must be taken off it before it goes.
 */
public interface WardrobeTracker {

    WardrobeManager getManager();

    /**
     * The only player who sees the mannequin.
     */
    Player getPlayer();

    /**
     * Null until the mannequin has been created.
     */
    Mannequin getMannequin();

    /**
     * Records a cosmetic type whose preview has to be removed when the mannequin despawns.
     */
    void setCleanupWhenDone(Class<? extends Cosmetic> type);

    /**
     * The name shown above the mannequin; empty for none.
     */
    String getMannequinName();

    boolean shouldCopyPlayerEquipment();

    boolean shouldCopyEquippedCosmetics();
}
