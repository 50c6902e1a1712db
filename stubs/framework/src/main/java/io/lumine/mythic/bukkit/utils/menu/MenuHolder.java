// Stand-in for the framework plug-in's open-menu holder: the inventory holder that receives a menu's clicks.
package io.lumine.mythic.bukkit.utils.menu;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Owns an open menu inventory; the framework cancels every click in it and passes clicks in the
 * menu's own slots to click().
 */
public abstract class MenuHolder implements InventoryHolder {

    protected Inventory inventory;

    @Override
    public Inventory getInventory() {
        return this.inventory;
    }

    public abstract void click(Player player, int slot, ClickType type);

    /**
     * Called when the viewer closes the inventory.
     */
    public void close(Player player) {
    }
}
