// Stand-in for the framework plug-in's menu icon: a built icon that renders and takes clicks for a context.
package io.lumine.mythic.bukkit.utils.menu;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * An icon; its builder stays live, so handlers added to getBuilder() later still apply.
 */
public class Icon<T> {

    private final IconBuilder<T> builder;

    Icon(IconBuilder<T> builder) {
        this.builder = builder;
    }

    public IconBuilder<T> getBuilder() {
        return this.builder;
    }

    /**
     * The item shown for this context and viewer; null for an empty slot.
     */
    public ItemStack render(T context, Player player) {
        return this.builder.render(context, player);
    }

    /**
     * Handles a click by the viewer; right is true for right (and shift-right) clicks.
     */
    public void click(T context, Player player, boolean right) {
        this.builder.click(context, player, right);
    }
}
