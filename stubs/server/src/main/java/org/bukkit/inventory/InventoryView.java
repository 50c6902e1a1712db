// Stand-in for the Paper API: an open inventory window (top inventory over the player's own).
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface InventoryView {

    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    InventoryType getType();

    Component title();

    /** The inventory a raw slot falls in: the top one for raw slots below its size. */
    Inventory getInventory(int rawSlot);

    /** The slot in its own inventory of a raw slot of this view. */
    int convertSlot(int rawSlot);

    int countSlots();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    void close();
}
