package io.lumine.cosmetics.api.players.wardrobe;

import org.bukkit.entity.Player;

/**
 * Tracks which players are in wardrobe mode and the mannequin each of them dresses.
 */
public interface WardrobeManager {

    boolean isInWardrobe(Player player);

    /**
     * The mannequin of the player's open wardrobe, or null when they are not in one.
     */
    Mannequin getMannequin(Player player);

    /**
     * The room with this id, ignoring case, or null when there is none.
     */
    WardrobeRoom getRoom(String id);

    /**
     * Opens an inline wardrobe with the mannequin standing in front of the player.
     */
    void openWardrobe(Player player);

    void openWardrobe(Player player, WardrobeRoom room);

    void closeWardrobe(Player player);
}
