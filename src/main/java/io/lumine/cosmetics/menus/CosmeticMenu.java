package io.lumine.cosmetics.menus;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.mythic.bukkit.utils.config.properties.types.MenuProp;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.menu.Menu;
import io.lumine.mythic.core.menus.Iconable;

import java.util.List;

import lombok.Getter;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * A menu laid out by a file under config/cosmetics/menus and wired by its subclass, which binds
 * behaviour to the file's icons by key. The menu is built from the file the first time it opens,
 * after the subclass is fully constructed; a reload makes new menus, which read the files again.
 */
public abstract class CosmeticMenu<T> {

    @Getter private final MCCosmeticsPlugin plugin;
    @Getter private final MenuManager menuManager;
    private final MenuProp menuProp;
    private Menu<T> menu;

    public CosmeticMenu(MCCosmeticsPlugin plugin, MenuManager menuManager, MenuProp menuProp) {
        this.plugin = plugin;
        this.menuManager = menuManager;
        this.menuProp = menuProp;
    }

    /**
     * Binds this menu's behaviour to the icons the file defines; icons the file lacks are skipped.
     */
    public abstract EditableMenuBuilder<T> build(EditableMenuBuilder<T> builder);

    public void open(Player player, T context) {
        getMenu().open(player, context);
    }

    /**
     * Opens the menu with a list filling its paged slots, each entry shown as its own icon.
     */
    public void open(Player player, T context, List<? extends Iconable> items) {
        getMenu().open(player, context, items);
    }

    private Menu<T> getMenu() {
        if (this.menu == null) {
            EditableMenuBuilder<T> builder = this.menuProp.builder();
            this.menu = this.build(builder).build();
        }
        return this.menu;
    }

    public static void playMenuClick(Player player) {
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5F, 1.0F);
    }

    /**
     * Gives any icon of the file the extra option Close: an icon with Close: true closes the
     * inventory as its click.
     */
    public void buildAdvancedButtonOptions(EditableMenuBuilder<T> builder) {
        builder.getIcons().forEach(icon -> {
            var config = icon.getConfigurationSection();
            if (config == null || !config.getBoolean("Close", false)) {
                return;
            }

            icon.getBuilder().click((context, player) -> {
                playMenuClick(player);
                player.closeInventory();
            });
        });
    }
}
