/*
 * Holds chestplate cosmetics for the CHESTPLATE slot. Showing and hiding is inherited from the
 * equipment manager, and build turns each config node into a Chestplate owned by this manager.
 */
package io.lumine.cosmetics.types.equipment.armor;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.types.equipment.CosmeticEquipmentSlot;
import io.lumine.cosmetics.types.equipment.EquipmentCosmeticManager;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;

public class ChestplateManager extends EquipmentCosmeticManager<Chestplate> {

    public ChestplateManager(MCCosmeticsPlugin plugin) {
        super(plugin, Chestplate.class, CosmeticEquipmentSlot.CHESTPLATE);
        // load runs only once the slot has been set by the super constructor.
        this.load(plugin);
    }

    @Override
    public Chestplate build(Pack pack, MythicConfig config, String node) {
        return new Chestplate(this, pack, config, config.getFile(), node);
    }
}
