/*
 * Holds leggings cosmetics for the LEGGINGS slot. Showing and hiding is inherited from the
 * equipment manager, and build turns each config node into Leggings owned by this manager.
 */
package io.lumine.cosmetics.types.equipment.armor;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.types.equipment.CosmeticEquipmentSlot;
import io.lumine.cosmetics.types.equipment.EquipmentCosmeticManager;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;

public class LeggingsManager extends EquipmentCosmeticManager<Leggings> {

    public LeggingsManager(MCCosmeticsPlugin plugin) {
        super(plugin, Leggings.class, CosmeticEquipmentSlot.LEGGINGS);
        // load runs only once the slot has been set by the super constructor.
        this.load(plugin);
    }

    @Override
    public Leggings build(Pack pack, MythicConfig config, String node) {
        return new Leggings(this, pack, config, config.getFile(), node);
    }
}
