// Stand-in for the framework plug-in's menu manager: routes clicks in open menus and offers the colour picker.
package io.lumine.mythic.core.menus;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.menu.MenuHolder;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;

/**
 * Every click or drag in an open menu is cancelled (items never move); a click in the menu's own
 * slots goes to the menu.
 */
public class MenuExecutor {

    private final ColorPickerMenu colorPickerMenu;

    public MenuExecutor(MythicBukkit plugin) {
        this.colorPickerMenu = new ColorPickerMenu();
    }

    public ColorPickerMenu getColorPickerMenu() {
        return this.colorPickerMenu;
    }

    public void handleClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof MenuHolder holder)) {
            return;
        }
        event.setCancelled(true);
        int slot = event.getRawSlot();
        if (slot < 0 || slot >= top.getSize() || !(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        try {
            holder.click(player, slot, event.getClick());
        } catch (Throwable t) {
            Log.error("Error handling a menu click: " + t);
            t.printStackTrace();
        }
    }

    public void handleDrag(InventoryDragEvent event) {
        if (event.getView().getTopInventory().getHolder() instanceof MenuHolder) {
            event.setCancelled(true);
        }
    }

    public void handleClose(InventoryCloseEvent event) {
        if (event.getInventory().getHolder() instanceof MenuHolder holder && event.getPlayer() instanceof Player player) {
            holder.close(player);
        }
    }
}
