// Stand-in for the Paper API: kinds of inventories.
package org.bukkit.event.inventory;

import net.kyori.adventure.text.Component;

public enum InventoryType {
    /**
     * Eight of the Bukkit types; FURNACE, WORKBENCH and many others are absent.
     */
    CHEST(27, "Chest"), DISPENSER(9, "Dispenser"), DROPPER(9, "Dropper"), HOPPER(5, "Item Hopper"),
    PLAYER(41, "Player"), CRAFTING(5, "Crafting"), ENDER_CHEST(27, "Ender Chest"), BARREL(27, "Barrel");

    private final int size;
    private final String title;

    InventoryType(int size, String title) {
        this.size = size;
        this.title = title;
    }

    public int getDefaultSize() {
        return size;
    }

    public String getDefaultTitle() {
        return title;
    }

    public Component defaultTitle() {
        return Component.text(title);
    }
}
