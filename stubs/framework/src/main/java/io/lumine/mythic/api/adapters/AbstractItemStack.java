// Stand-in for the framework's platform-neutral item stack.
package io.lumine.mythic.api.adapters;

import org.bukkit.inventory.ItemStack;

/**
 * Holds a host item stack; BukkitAdapter turns it back into one.
 */
public class AbstractItemStack {
    private final ItemStack item;

    public AbstractItemStack(ItemStack item) {
        this.item = item;
    }

    /**
     * A copy, so the holder's stack is never changed by the caller.
     */
    public ItemStack toBukkit() {
        return item.clone();
    }
}
