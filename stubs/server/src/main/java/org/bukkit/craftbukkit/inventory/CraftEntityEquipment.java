// Stand-in for the Paper server: the host's equipment of a living entity.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

import java.util.EnumMap;
import java.util.Map;

/** One item per slot; empty slots read as air. */
public class CraftEntityEquipment implements EntityEquipment {

    private final Entity holder;
    private final Map<EquipmentSlot, ItemStack> slots = new EnumMap<>(EquipmentSlot.class);

    public CraftEntityEquipment(Entity holder) {
        this.holder = holder;
    }

    @Override
    public void setItem(EquipmentSlot slot, ItemStack item) {
        if (item == null || item.getType().isAir()) {
            slots.remove(slot);
        } else {
            slots.put(slot, item.clone());
        }
    }

    @Override
    public ItemStack getItem(EquipmentSlot slot) {
        ItemStack item = slots.get(slot);
        return item == null ? new ItemStack(Material.AIR) : item.clone();
    }

    @Override
    public ItemStack getItemInOffHand() {
        return getItem(EquipmentSlot.OFF_HAND);
    }

    @Override
    public void setHelmet(ItemStack helmet) {
        setItem(EquipmentSlot.HEAD, helmet);
    }

    @Override
    public void setChestplate(ItemStack chestplate) {
        setItem(EquipmentSlot.CHEST, chestplate);
    }

    @Override
    public void clear() {
        slots.clear();
    }

    @Override
    public Entity getHolder() {
        return holder;
    }
}
