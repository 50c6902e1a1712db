/*
 * Builds both the top cosmetics customization menu and its sub-menus. The top menu has no sub-menu
 * id, while each sub-menu carries its own id and menu path. build attaches click handlers to icons
 * found in the menu layout: one for each registered cosmetic manager, two link icons for each
 * other registered sub-menu, and a back button on sub-menus. Icons the layout lacks are skipped
 * without error.
 */
package io.lumine.cosmetics.menus;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.cosmetics.util.CosmeticsMenuPaths;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.config.properties.types.MenuProp;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public class CustomizeMenu extends CosmeticMenu<Profile> {
    private final String subMenuId;

    public CustomizeMenu(MCCosmeticsPlugin core, MenuManager manager) {
        // The top menu passes a null sub-menu id, which leaves out the back button and excludes no
        // sub-menu link.
        this(core, manager, null, CosmeticsMenuPaths.menuPath("cosmetics"));
    }

    public CustomizeMenu(MCCosmeticsPlugin core, MenuManager manager, String subMenuId, String menuPath) {
        super(core, manager, new MenuProp(MythicBukkit.inst(), menuPath, "Menu", null));
        this.subMenuId = subMenuId;
    }

    @Override
    public EditableMenuBuilder<Profile> build(EditableMenuBuilder<Profile> builder) {
        // Register each cosmetic type button from the registry
        for (Map.Entry<String, MCCosmeticsManager> entry : this.getPlugin().getCosmetics().getCosmeticManagers().entrySet()) {
            MCCosmeticsManager manager = entry.getValue();

            // The icon id comes from the cosmetic class's folder name; for example, if folder
            // returns "hats", the button is BUTTON_HATS.
            String type = CosmeticType.folder(manager.getCosmeticClass());
            builder.getIcon("BUTTON_" + type.toUpperCase(Locale.ROOT)).ifPresent(icon -> icon.getBuilder()
                .click((profile, player) -> this.getMenuManager().openCosmeticMenu(manager, profile, this.subMenuId)));
        }

        // A null sub-menu registry is treated as empty, so no sub-menu links are bound.
        Map<String, CustomizeMenu> registeredSubMenus = this.getMenuManager().getCustomizeSubMenus() == null ? Collections.emptyMap() : this.getMenuManager().getCustomizeSubMenus();
        for (String id : registeredSubMenus.keySet()) {
            // A sub-menu does not link to itself, and the comparison ignores case, matching the
            // upper-cased icon ids.
            if (this.subMenuId != null && this.subMenuId.equalsIgnoreCase(id)) continue;

            // Both naming styles are bound, so a layout may use either SUBMENU_<ID> or
            // BUTTON_SUBMENU_<ID> for the same sub-menu.
            bindSubMenuButton(builder, "SUBMENU_" + id.toUpperCase(Locale.ROOT), id);
            bindSubMenuButton(builder, "BUTTON_SUBMENU_" + id.toUpperCase(Locale.ROOT), id);
        }

        // Back button for sub-menus
        if (this.subMenuId != null) {
            builder.getIcon("BACK").ifPresent(icon -> icon.getBuilder()
                .click((profile, player) -> {
                    this.playMenuClick(player);
                    // Back always returns to the top customize menu, even from a sub-menu opened
                    // from another sub-menu.
                    this.getMenuManager().getCustomizeMenu().open(player, profile);
                }));
        }

        this.buildAdvancedButtonOptions(builder);
        return builder;
    }

    private void bindSubMenuButton(EditableMenuBuilder<Profile> builder, String iconId, String subMenuId) {
        builder.getIcon(iconId).ifPresent(icon -> icon.getBuilder()
            .click((profile, player) -> {
                this.playMenuClick(player);
                this.getMenuManager().openCustomizeSubMenu(subMenuId, profile);
            }));
    }
}
