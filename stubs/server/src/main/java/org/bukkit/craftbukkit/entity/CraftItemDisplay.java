// Stand-in for the Paper server: the host's item display.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;

public class CraftItemDisplay extends CraftDisplay implements ItemDisplay {

    private ItemStack item = new ItemStack(Material.AIR);

    public CraftItemDisplay(CraftServer server, CraftWorld world, Location location) {
        super(server, world, EntityType.ITEM_DISPLAY, location);
    }

    @Override
    public ItemStack getItemStack() {
        return item.clone();
    }

    @Override
    public void setItemStack(ItemStack item) {
        this.item = item == null ? new ItemStack(Material.AIR) : item.clone();
    }
}
