package io.lumine.cosmetics.types.equipment;

import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.types.equipment.armor.Boots;
import io.lumine.cosmetics.types.equipment.armor.Chestplate;
import io.lumine.cosmetics.types.equipment.armor.Leggings;
import io.lumine.cosmetics.types.equipment.hat.Hat;
import io.lumine.cosmetics.types.equipment.offhand.Offhand;

/**
 * The equipment slots a cosmetic can be shown in, each with the class of cosmetic worn there.
 */
public enum CosmeticEquipmentSlot {
    HAT(Hat.class),
    OFFHAND(Offhand.class),
    CHESTPLATE(Chestplate.class),
    LEGGINGS(Leggings.class),
    BOOTS(Boots.class);

    private final Class<? extends Cosmetic> cosmeticClass;

    CosmeticEquipmentSlot(Class<? extends Cosmetic> cosmeticClass) {
        this.cosmeticClass = cosmeticClass;
    }

    public Class<? extends Cosmetic> getCosmeticClass() {
        return this.cosmeticClass;
    }
}
