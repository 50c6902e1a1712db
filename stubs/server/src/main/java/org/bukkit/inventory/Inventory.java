// Stand-in for the Paper API: slots of items.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

import java.util.List;

public interface Inventory extends Iterable<ItemStack> {

    int getSize();

    int getMaxStackSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    ItemStack[] getContents();

    boolean contains(Material material);

    int first(Material material);

    boolean isEmpty();

    void remove(Material material);

    void clear(int index);

    void clear();

    List<HumanEntity> getViewers();

    InventoryType getType();

    InventoryHolder getHolder();

    /**
     * The flag is ignored; in Paper, false avoids taking a block-state snapshot.
     */
    default InventoryHolder getHolder(boolean useSnapshot) {
        return getHolder();
    }

    int close();
}
