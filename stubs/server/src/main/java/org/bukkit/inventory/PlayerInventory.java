// Stand-in for the Paper API: a player's own inventory with armour and hands.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory, EntityEquipment {

    @Override
    HumanEntity getHolder();
}
