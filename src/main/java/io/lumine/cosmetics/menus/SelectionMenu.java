/*
 * Builds the cosmetic selection menu by wiring click and display behaviour onto named icons from a
 * menu config, and only the icons the config defines get behaviour. Every handler reads and
 * changes the shared SelectionMenuContext, which holds the profile, the cosmetic manager, the
 * search text and the filter mode. Most handlers change that state and then call context.openMenu
 * to rebuild the menu from it. The equipped-icon path resolves the item's tint from the variant,
 * then the stored dynamic colour, then the cosmetic's own resolver.
 */
package io.lumine.cosmetics.menus;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.menus.SelectionMenuContext;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.AbstractCosmetic;
import io.lumine.cosmetics.util.CosmeticsMenuPaths;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.config.properties.types.MenuProp;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SelectionMenu extends CosmeticMenu<SelectionMenuContext> {

    /**
     * Loads the generic "selection" menu layout, shared by every cosmetic type.
     */
    public SelectionMenu(MCCosmeticsPlugin core, MenuManager manager) {
        super(core, manager, new MenuProp(MythicBukkit.inst(), CosmeticsMenuPaths.menuPath("selection"), "Menu", null));
    }

    /**
     * Loads a layout specific to the given cosmetic type, through
     * CosmeticsMenuPaths.selectionPath.
     */
    public SelectionMenu(MCCosmeticsPlugin core, MenuManager manager, String type) {
        super(core, manager, new MenuProp(MythicBukkit.inst(), CosmeticsMenuPaths.selectionPath(type), "Menu", null));
    }

    @Override
    public void open(Player p, SelectionMenuContext context) {
    }

    public EditableMenuBuilder<SelectionMenuContext> build(EditableMenuBuilder<SelectionMenuContext> builder) {
        // The origin sub-menu id is known only when the context is a SelectionMenuData; any other
        // context passes null to openCustomizeOrigin.
        builder.getIcon("BACK").ifPresent(t -> t.getBuilder().click((context, player) -> {
            playMenuClick(player);

            String originSubMenuId = context instanceof SelectionMenuData selectionMenuData
                ? selectionMenuData.getOriginSubMenuId()
                : null;
            getPlugin().getMenuManager().openCustomizeOrigin((Profile) context.getProfile(), originSubMenuId);
        }));

        // When nothing of the manager's cosmetic class is equipped, the icon is overridden with
        // AIR, so the remove button is hidden.
        builder.getIcon("REMOVE_COSMETIC").ifPresent(t -> t.getBuilder()
            .conditionalOverride(
                (context, player) -> context.getProfile().getEquipped(context.getManager().getCosmeticClass()).isEmpty(),
                IconBuilder.create().material(Material.AIR)
            )
            .click((context, player) -> {
                var profile = context.getProfile();
                playMenuClick(player);
                // Unequipping happens on both sides: the manager call and the profile's record for
                // this cosmetic class.
                context.getManager().unequip(profile);
                profile.unequip(context.getManager().getCosmeticClass());
                // Closing the inventory is opt-in; with the setting absent the default is false
                // and the menu stays open.
                if (getPlugin().getConfiguration().getBoolean("Configuration.Menus.Close-On-Unequip", false)) {
                    player.closeInventory();
                }
                // The manager-side unequip is run a second time on the main thread after a 5-tick
                // delay.
                Schedulers.sync().runLater(() -> {
                    context.getManager().unequip(profile);
                }, 5);
            }));

        var searchReset = builder.getIcon("SEARCH_RESET");

        searchReset.ifPresent(t -> t.getBuilder().click((context, player) -> {
            context.clearSearch();
            context.openMenu(player);
        }));

        // If a SEARCH_RESET icon exists, the SEARCH slot shows it while a search is active, so one
        // slot acts as both search and reset.
        builder.getIcon("SEARCH").ifPresent(t -> {
            if (searchReset.isPresent()) {
                var resetIcon = searchReset.get();
                t.getBuilder().conditionalOverride((context, player) -> {
                    return context.hasSearch();
                }, resetIcon.getBuilder());
            }

            t.getBuilder()
                    .click((context, player) -> {
                        // The inventory is closed so the player can type in chat, and the prompt's
                        // completion reopens the menu.
                        player.closeInventory();
                        String cancelWord = MCCLang.get(MCCLang.LangKey.EDITOR_CANCEL_WORD);
                        CommandHelper.sendEditorMessage(
                                player,
                                MCCLang.get(MCCLang.LangKey.MENU_FILTER_PROMPT),
                                MCCLang.get(MCCLang.LangKey.MENU_FILTER_CANCEL_HINT, cancelWord)
                        );

                        ChatPrompt.listen(player, input -> {
                            // Typing the cancel word (case-insensitive) ends the prompt without
                            // touching the search, so the menu reopens with the previous search
                            // still applied.
                            if (input.equalsIgnoreCase(cancelWord)) {
                                return ChatPrompt.Response.ACCEPTED;
                            }

                            context.setSearch(input);
                            return ChatPrompt.Response.ACCEPTED;
                        }).thenAcceptSync(in -> {
                            context.openMenu(player);
                        });
                    })
                    .rightClick((context, player) -> {
                        context.clearSearch();
                        context.openMenu(player);
                    });
        });

        var showAllIcon = builder.getIcon("FILTER_ALL");
        var showCollectedIcon = builder.getIcon("FILTER_COLLECTED");
        var showFavoritesIcon = builder.getIcon("FILTER_FAVORITE");

        // The three filter icons form a cycle: each one represents the current mode and a click
        // moves to the next one, ALL to COLLECTED, COLLECTED to FAVORITES, and FAVORITES back to
        // ALL.
        showAllIcon.ifPresent(t -> t.getBuilder().click((ctx, player) -> {
            ctx.setFilter(SelectionMenuContext.FilterMode.COLLECTED);
            ctx.openMenu(player);
        }));

        showCollectedIcon.ifPresent(t -> t.getBuilder().click((ctx, player) -> {
            ctx.setFilter(SelectionMenuContext.FilterMode.FAVORITES);
            ctx.openMenu(player);
        }));

        showFavoritesIcon.ifPresent(t -> t.getBuilder().click((ctx, player) -> {
            ctx.setFilter(SelectionMenuContext.FilterMode.ALL);
            ctx.openMenu(player);
        }));

        buildAdvancedButtonOptions(builder);

        // The FILTER slot takes the look and click action of whichever filter icon matches the
        // context's current mode. For example, in COLLECTED mode it shows FILTER_COLLECTED, and a
        // click switches to FAVORITES.
        builder.getIcon("FILTER").ifPresent(t -> {
            if (showAllIcon.isPresent()) {
                var allFilter = showAllIcon.get();
                t.getBuilder().conditionalOverride(((context, player) -> context.getFilter() == SelectionMenuContext.FilterMode.ALL), allFilter.getBuilder());
            }

            if(showFavoritesIcon.isPresent()) {
                var favoriteFilter = showFavoritesIcon.get();
                t.getBuilder().conditionalOverride(((context, player) -> context.getFilter() == SelectionMenuContext.FilterMode.FAVORITES), favoriteFilter.getBuilder());
            }

            if (showCollectedIcon.isPresent()) {
                var collectedFilter = showCollectedIcon.get();
                t.getBuilder().conditionalOverride(((context, player) -> context.getFilter() == SelectionMenuContext.FilterMode.COLLECTED), collectedFilter.getBuilder());
            }
        });

        builder.getIcon("EQUIPPED").ifPresent(t -> t.getBuilder().item((context, player) -> {
            var maybeEquipped = context.getProfile().getEquipped(context.getManager().getCosmeticClass());

            // With nothing equipped the slot renders as AIR and so appears empty.
            if (maybeEquipped.isEmpty()) {
                return ItemFactory.of(Material.AIR);
            }

            var equipped = maybeEquipped.get();
            return ItemFactory.of(getEquippedMenuItem(equipped, (Profile) context.getProfile()));
        }));

        return builder;
    }

    /**
     * Starts from the cosmetic's menu item. Only AbstractCosmetic instances get tinted: colourable
     * ones use the resolved equip colour when it is not null, and non-colourable ones use their
     * fixed colour if they have one.
     */
    private ItemStack getEquippedMenuItem(EquippedCosmetic equipped, Profile profile) {
        var cosmetic = equipped.getCosmetic();
        var item = ItemFactory.of(cosmetic.getMenuItem());

        if (cosmetic instanceof AbstractCosmetic abstractCosmetic) {
            if (abstractCosmetic.isColorable()) {
                var color = getEquippedColor(equipped, abstractCosmetic, profile);
                if (color != null) {
                    item.color(color);
                }
            } else if (abstractCosmetic.getColor() != null) {
                item.color(abstractCosmetic.getColor());
            }
        }

        return item.build();
    }

    /**
     * The colour is chosen in order: the chosen variant's colour, then the colour stored on the
     * equipped entry, then the cosmetic's own resolveEquipColor for this profile, which may return
     * null.
     */
    private Chroma getEquippedColor(EquippedCosmetic equipped, AbstractCosmetic cosmetic, Profile profile) {
        if (equipped.getVariant() != null) {
            // COLOR VARIANT
            return Chroma.of(equipped.getVariant().getColor());
        }

        if (equipped.getColor() != null) {
            // DYNAMIC
            return equipped.getColor();
        }

        return cosmetic.resolveEquipColor(profile);
    }
}
