// Stand-in for the MythicArmor API: a plug-in's say over what an entity shows in a slot.
package net.mythic.mythicArmor.api;

import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Answers null for no say.
 */
@FunctionalInterface
public interface EquipmentProvider {

    ItemStack getShownItem(LivingEntity wearer, EquipmentSlot slot);
}
