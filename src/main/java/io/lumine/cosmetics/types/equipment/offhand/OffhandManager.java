/*
 * Holds offhand cosmetics for the OFFHAND slot. Showing and hiding is inherited from the equipment
 * manager, and build turns each config node into an Offhand owned by this manager.
 */
package io.lumine.cosmetics.types.equipment.offhand;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.types.equipment.CosmeticEquipmentSlot;
import io.lumine.cosmetics.types.equipment.EquipmentCosmeticManager;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;

public class OffhandManager extends EquipmentCosmeticManager<Offhand> {

    public OffhandManager(MCCosmeticsPlugin plugin) {
        super(plugin, Offhand.class, CosmeticEquipmentSlot.OFFHAND);
        // load runs only once the slot has been set by the super constructor.
        this.load(plugin);
    }

    @Override
    public Offhand build(Pack pack, MythicConfig config, String node) {
        return new Offhand(this, pack, config, config.getFile(), node);
    }
}
