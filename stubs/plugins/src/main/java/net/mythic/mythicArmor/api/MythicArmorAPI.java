// Stand-in for the MythicArmor API: the service other plug-ins use to show armour per viewer.
package net.mythic.mythicArmor.api;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Registered with Bukkit's services manager by the MythicArmor plug-in.
 */
public interface MythicArmorAPI {

    /** The namespace of MythicArmor's armour assets. */
    String getNamespace();

    /**
     * Adds a provider asked, in registration order, for what an entity shows in a slot; a
     * plug-in registering again replaces its earlier provider.
     */
    void registerEquipmentProvider(Plugin plugin, EquipmentProvider provider);

    /** What the entity shows in the slot: the first provider's answer, else its own equipment. */
    ItemStack getShownItem(LivingEntity wearer, EquipmentSlot slot);

    /** The item as this viewer is sent it when the wearer wears it. */
    ItemStack getViewedItem(Player viewer, Player wearer, ItemStack item);
}
