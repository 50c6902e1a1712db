// Stand-in for the Paper API: what an entity wears and holds.
package org.bukkit.inventory;

import org.bukkit.entity.Entity;

public interface EntityEquipment {

    void setItem(EquipmentSlot slot, ItemStack item);

    ItemStack getItem(EquipmentSlot slot);

    ItemStack getItemInOffHand();

    void setHelmet(ItemStack helmet);

    void setChestplate(ItemStack chestplate);

    void clear();

    Entity getHolder();
}
