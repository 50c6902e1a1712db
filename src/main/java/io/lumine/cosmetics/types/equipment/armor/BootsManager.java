/*
 * Holds boots cosmetics for the BOOTS slot. Showing and hiding is inherited from the equipment
 * manager, and build turns each config node into Boots owned by this manager.
 */
package io.lumine.cosmetics.types.equipment.armor;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.types.equipment.CosmeticEquipmentSlot;
import io.lumine.cosmetics.types.equipment.EquipmentCosmeticManager;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;

public class BootsManager extends EquipmentCosmeticManager<Boots> {

    public BootsManager(MCCosmeticsPlugin plugin) {
        super(plugin, Boots.class, CosmeticEquipmentSlot.BOOTS);
        // load runs only once the slot has been set by the super constructor.
        this.load(plugin);
    }

    @Override
    public Boots build(Pack pack, MythicConfig config, String node) {
        return new Boots(this, pack, config, config.getFile(), node);
    }
}
