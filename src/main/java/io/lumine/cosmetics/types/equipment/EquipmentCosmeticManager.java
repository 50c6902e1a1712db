package io.lumine.cosmetics.types.equipment;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;
import io.lumine.cosmetics.nms.VolatileCodeHandler;
import io.lumine.cosmetics.nms.cosmetic.VolatileEquipmentCosmeticHelper;
import io.lumine.cosmetics.types.MCCosmeticsManager;

import lombok.Getter;

/**
 * A manager of cosmetics worn in one equipment slot. Showing and hiding them is the version
 * handler's equipment helper's work: it sends the fake item to everyone who sees the wearer, and
 * the real item back on unequip.
 */
public abstract class EquipmentCosmeticManager<T extends Cosmetic> extends MCCosmeticsManager<T> {

    @Getter private final CosmeticEquipmentSlot slot;

    public EquipmentCosmeticManager(MCCosmeticsPlugin plugin, Class<T> cosmeticClass, CosmeticEquipmentSlot slot) {
        super(plugin, cosmeticClass);
        this.slot = slot;
    }

    @Override
    public void equip(CosmeticProfile profile) {
        VolatileEquipmentCosmeticHelper helper = getHelper();
        if (helper != null && profile != null && profile.getPlayer() != null) {
            helper.equip(profile, this.slot);
        }
    }

    @Override
    public void unequip(CosmeticProfile profile) {
        VolatileEquipmentCosmeticHelper helper = getHelper();
        if (helper != null && profile != null && profile.getPlayer() != null) {
            helper.unequip(profile, this.slot);
        }
    }

    @Override
    public void equipMannequin(Mannequin mannequin, EquippedCosmetic equipped) {
        VolatileEquipmentCosmeticHelper helper = getHelper();
        if (helper != null) {
            helper.equipMannequin(mannequin, this.slot, equipped);
        }
    }

    @Override
    public void unequipMannequin(Mannequin mannequin) {
        VolatileEquipmentCosmeticHelper helper = getHelper();
        if (helper != null) {
            helper.unequipMannequin(mannequin, this.slot);
        }
    }

    /**
     * Null when the server's version has no handler.
     */
    private VolatileEquipmentCosmeticHelper getHelper() {
        VolatileCodeHandler handler = getPlugin().getVolatileCodeHandler();
        return handler == null ? null : handler.getCosmeticEquipmentHelper();
    }
}
