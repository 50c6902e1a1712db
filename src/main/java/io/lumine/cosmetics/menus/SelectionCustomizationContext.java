/*
 * Holds what the cosmetic customization menu needs to render one cosmetic for one player: the
 * cosmetics manager, the player's profile, the selection menu it came from and the cosmetic
 * itself. It can send the player back to that selection menu or reopen the customization menu.
 */
package io.lumine.cosmetics.menus;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.MCCosmeticsManager;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@RequiredArgsConstructor
@EqualsAndHashCode
@ToString
public class SelectionCustomizationContext {
    @Getter
    private final MCCosmeticsManager manager;
    @Getter
    private final Profile profile;
    @Getter
    private final SelectionMenuData selectionMenuData;
    @Getter
    private final Cosmetic cosmetic;

    public void goBack() {
        // The selection menu data may be null because the generated constructor does not check it;
        // in that case goBack does nothing.
        if (this.selectionMenuData != null) {
            this.selectionMenuData.openMenu(profile.getPlayer());
        }
    }
    public void openMenu() {
        MCCosmeticsPlugin.inst().getMenuManager().openCustomizationMenu(profile, this);
    }
}
