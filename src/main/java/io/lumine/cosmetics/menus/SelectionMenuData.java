/*
 * Holds the mutable state of one player's selection menu: the cosmetic manager, the profile, the
 * sub-menu it was opened from, the search text and the filter mode. Lombok's @Data generates the
 * getters, the setters for the non-final fields, and a constructor for the three final fields.
 */
package io.lumine.cosmetics.menus;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.menus.SelectionMenuContext;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.MCCosmeticsManager;

import lombok.Data;

import org.bukkit.entity.Player;

@Data
public class SelectionMenuData implements SelectionMenuContext {

    private final MCCosmeticsManager manager;
    private final Profile profile;
    private final String originSubMenuId;
    private String search = "";
    /**
     * A new menu starts with an empty search and the COLLECTED filter.
     */
    private SelectionMenuContext.FilterMode filter = SelectionMenuContext.FilterMode.COLLECTED;

    @Override
    public boolean hasSearch() {
        // The null check is there because the generated setter accepts null.
        return search != null && !search.isEmpty();
    }

    @Override
    public void clearSearch() {
        search = "";
    }

    @Override
    public void openMenu(Player player) {
        // The player argument is not used. The menu is reopened through the menu manager with this
        // same object, so the search and filter carry over.
        MCCosmeticsPlugin.inst().getMenuManager().openCosmeticMenu(manager, profile, this);
    }
}
