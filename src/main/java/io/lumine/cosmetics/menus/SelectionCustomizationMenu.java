/*
 * Builds the customization menu for a single cosmetic by attaching item and click callbacks to
 * icons defined in the menu config. Each icon is looked up by key and wired only if the config
 * defines it. Every callback reads the cosmetic and profile from the
 * SelectionCustomizationContext. The color and favorite callbacks change profile state and then
 * call ctx.openMenu(), so the menu is rebuilt from the updated profile.
 */
package io.lumine.cosmetics.menus;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.types.AbstractCosmetic;
import io.lumine.cosmetics.util.CosmeticsMenuPaths;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.config.properties.types.MenuProp;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;

import org.bukkit.Material;

public class SelectionCustomizationMenu extends CosmeticMenu<SelectionCustomizationContext> {

    public SelectionCustomizationMenu(MCCosmeticsPlugin core, MenuManager manager) {
        // The layout is read from the "Menu" section of the customize_cosmetic menu file.
        super(core, manager, new MenuProp(MythicBukkit.inst(), CosmeticsMenuPaths.menuPath("customize_cosmetic"), "Menu", null));
    }


    @Override
    public EditableMenuBuilder<SelectionCustomizationContext> build(EditableMenuBuilder<SelectionCustomizationContext> builder) {

        builder.getIcon("BACK").ifPresent((icon) -> {
            icon.getBuilder().click((ctx, p) -> {
                playMenuClick(p);
                ctx.goBack();
            });
        });

        builder.getIcon("COSMETIC").ifPresent((icon) -> {
            icon.getBuilder().item((ctx, p) -> {
                var cos = ctx.getCosmetic();
                var item = ItemFactory.of(cos.getMenuItem());
                // When the cosmetic is colorable, the displayed item is tinted with the color
                // resolveEquipColor gives for this profile.
                if(cos instanceof AbstractCosmetic abstractCosmetic && abstractCosmetic.isColorable()) {
                    var color = abstractCosmetic.resolveEquipColor(ctx.getProfile());
                    item.color(color);
                }
                return item;
            }).click((ctx, p) -> {
                playMenuClick(p);

                var cosmetic = ctx.getCosmetic();
                // Only AbstractCosmetic instances are equipped; for any other Cosmetic the click
                // just plays the sound.
                if(cosmetic instanceof AbstractCosmetic abstractCosmetic) {
                    abstractCosmetic.equipFromSelection(ctx.getProfile(), p);
                }
            });
        });

        builder.getIcon("SELECT_COLOR").ifPresent((icon) -> {
            // Hidden (air) unless the cosmetic can be colored
            icon.getBuilder().conditionalOverride((ctx, p) -> {
                var cos = ctx.getCosmetic();
                if (cos instanceof AbstractCosmetic abstractCosmetic) {
                    return !abstractCosmetic.isColorable();
                }
                // A cosmetic that is not an AbstractCosmetic has no colorable flag, so it is
                // hidden as well.
                return true;
            }, IconBuilder.create()
                    .material(Material.AIR)
            ).item((ctx, p) -> {
                var cos = ctx.getCosmetic();

                if (cos instanceof AbstractCosmetic abstractCosmetic && abstractCosmetic.isColorable()) {
                    var config = icon.getConfigurationSection();
                    // matchMaterial returns null for an unknown name. For example, Material
                    // "NOT_A_BLOCK" gives null, and the next line falls back to
                    // LEATHER_CHESTPLATE.
                    var material = Material.matchMaterial(config.getString("Material", "LEATHER_CHESTPLATE"));
                    var item = ItemFactory.of(material == null ? Material.LEATHER_CHESTPLATE : material);
                    item.name(config.getString("Display", "&bChoose Color"));
                    item.lore(config.getStringList("Lore"));

                    item.color(abstractCosmetic.resolveEquipColor(ctx.getProfile()));

                    return item;
                }

                // This returns air in the same cases where the override above hides the icon.
                return ItemFactory.of(Material.AIR);

            }).click((ctx, p) -> {
                var cos = ctx.getCosmetic();

                // Colorability is checked again here, so a click on the icon does nothing when it
                // is hidden.
                if (cos instanceof AbstractCosmetic abstractCosmetic && abstractCosmetic.isColorable()) {

                    playMenuClick(p);

                    var menu = MythicBukkit.inst().getMenuManager().getColorPickerMenu();

                    menu.openMenu(p, abstractCosmetic.resolveEquipColor(ctx.getProfile()))
                            .thenAcceptSync((chroma) -> {
                                ctx.getProfile().setLastUsedColor(ctx.getCosmetic(), chroma);
                                CommandHelper.sendSuccess(p, MCCLang.get(MCCLang.LangKey.COSMETIC_SET_YOUR, ctx.getCosmetic().getType(), ctx.getCosmetic().getDisplay()));
                                ctx.openMenu();
                            });
                }
            });
        });


        // Both Optionals are looked up once. They are used to wire clicks and also as the
        // overrides for TOGGLE_FAVORITE below.
        var favoriteTrueIcon = builder.getIcon("TOGGLE_FAVORITE_TRUE");
        var favoriteFalseIcon = builder.getIcon("TOGGLE_FAVORITE_FALSE");

        favoriteTrueIcon.ifPresent(icon -> icon.getBuilder().click((ctx, p) -> {
            playMenuClick(p);

            var cos = ctx.getCosmetic();
            var profile = ctx.getProfile();

            // This toggles the current favorite state. The FALSE icon's handler does the same
            // thing, so either icon flips the state.
            profile.setFavorite(cos, !profile.isFavorite(cos));

            ctx.openMenu();
        }));

        favoriteFalseIcon.ifPresent(icon -> icon.getBuilder().click((ctx, p) -> {
            playMenuClick(p);

            var cos = ctx.getCosmetic();
            var profile = ctx.getProfile();

            profile.setFavorite(cos, !profile.isFavorite(cos));

            ctx.openMenu();
        }));

        // The two predicates are complementary, so when both icons exist exactly one override
        // applies. For example, a favorited cosmetic shows the TOGGLE_FAVORITE_TRUE builder, and
        // clicking it unfavorites the cosmetic.
        builder.getIcon("TOGGLE_FAVORITE").ifPresent(icon -> {
            if(favoriteTrueIcon.isPresent()) {
                var trueIcon = favoriteTrueIcon.get();
                icon.getBuilder().conditionalOverride(
                        (ctx, p) -> ctx.getProfile().isFavorite(ctx.getCosmetic()),
                        trueIcon.getBuilder()
                );
            }
            if(favoriteFalseIcon.isPresent()) {
                var falseIcon = favoriteFalseIcon.get();
                icon.getBuilder().conditionalOverride(
                        (ctx, p) -> !ctx.getProfile().isFavorite(ctx.getCosmetic()),
                        falseIcon.getBuilder()
                );
            }
        });

        // This adds the shared button options from CosmeticMenu after the icons above are wired.
        this.buildAdvancedButtonOptions(builder);
        return builder;
    }
}
