/*
 * Holds hat cosmetics for the HAT slot. Showing and hiding is inherited from the equipment
 * manager, and build turns each config node into a Hat owned by this manager.
 */
package io.lumine.cosmetics.types.equipment.hat;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.types.equipment.CosmeticEquipmentSlot;
import io.lumine.cosmetics.types.equipment.EquipmentCosmeticManager;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;

public class HatManager extends EquipmentCosmeticManager<Hat> {

    public HatManager(MCCosmeticsPlugin plugin) {
        super(plugin, Hat.class, CosmeticEquipmentSlot.HAT);
        // load runs after the slot is set.
        this.load(plugin);
    }

    @Override
    public Hat build(Pack pack, MythicConfig config, String node) {
        return new Hat(this, pack, config, config.getFile(), node);
    }
}
