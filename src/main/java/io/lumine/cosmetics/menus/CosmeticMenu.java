package io.lumine.cosmetics.menus;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.players.Profile;
import io.lumine.mythic.bukkit.utils.config.properties.types.MenuProp;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.menu.Menu;
import io.lumine.mythic.core.menus.Iconable;

import java.util.List;

import lombok.Getter;

import org.bukkit.Bukkit;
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
     * Gives any icon of the file these extra options: Commands (lines run as the player, or as the
     * console when they start with "console:", with {player} replaced by the player's name),
     * OpenSubMenu (the id of a sub-menu to open) and Close (closes the inventory). An icon with one
     * of these keys takes them as its click.
     */
    public void buildAdvancedButtonOptions(EditableMenuBuilder<T> builder) {
        builder.getIcons().forEach(icon -> {
            var config = icon.getConfigurationSection();
            if (config == null) {
                return;
            }
            List<String> commands = config.getStringList("Commands");
            String subMenu = config.getString("OpenSubMenu", null);
            boolean close = config.getBoolean("Close", false);
            boolean hasCommands = commands != null && !commands.isEmpty();
            if (!hasCommands && subMenu == null && !close) {
                return;
            }

            icon.getBuilder().click((context, player) -> {
                playMenuClick(player);
                if (close) {
                    player.closeInventory();
                }
                if (hasCommands) {
                    for (String line : commands) {
                        String command = line.replace("{player}", player.getName());
                        if (command.regionMatches(true, 0, "console:", 0, 8)) {
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.substring(8).trim());
                        } else {
                            player.performCommand(command.startsWith("/") ? command.substring(1) : command);
                        }
                    }
                }
                if (subMenu != null) {
                    Profile profile = this.plugin.getProfiles().getProfile(player);
                    if (profile != null) {
                        this.menuManager.openCustomizeSubMenu(subMenu, profile);
                    }
                }
            });
        });
    }
}
