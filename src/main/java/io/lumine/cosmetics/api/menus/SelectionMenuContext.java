package io.lumine.cosmetics.api.menus;

import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.types.MCCosmeticsManager;

import org.bukkit.entity.Player;

/**
 * What a selection menu is opened with: the type being browsed, whose profile, and the search and
 * filter the player has set. Reopening with the same context keeps both.
 */
public interface SelectionMenuContext {

    /**
     * Which cosmetics the list shows: every one of the type, the ones the player owns, or the ones
     * they marked as favourite.
     */
    enum FilterMode {
        ALL,
        COLLECTED,
        FAVORITES
    }

    MCCosmeticsManager getManager();

    CosmeticProfile getProfile();

    String getSearch();

    void setSearch(String search);

    /**
     * True while a non-empty search text is set.
     */
    boolean hasSearch();

    void clearSearch();

    FilterMode getFilter();

    void setFilter(FilterMode filter);

    /**
     * Opens (or reopens) the selection menu for this context.
     */
    void openMenu(Player player);
}
