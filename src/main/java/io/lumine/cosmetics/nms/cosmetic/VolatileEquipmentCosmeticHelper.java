package io.lumine.cosmetics.nms.cosmetic;

import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.equipment.CosmeticEquipmentSlot;

import org.bukkit.entity.Player;

/**
 * Implementations must provide equip and unequip; the mannequin hooks do nothing unless
 * overridden.
 */
public interface VolatileEquipmentCosmeticHelper extends VolatileCosmeticHelper {

    void equip(CosmeticProfile profile, CosmeticEquipmentSlot slot);

    void unequip(CosmeticProfile profile, CosmeticEquipmentSlot slot);

    /**
     * Called when a cosmetic is applied to a {@link Mannequin} in the wardrobe.
     *
     * @param mannequin The target mannequin
     * @param slot The equipment slot
     * @param cosmetic The applied cosmetic
     */
    default void equipMannequin(Mannequin mannequin, CosmeticEquipmentSlot slot, EquippedCosmetic cosmetic) {
    }

    /**
     * Called when a cosmetic is removed from a {@link Mannequin} in the wardrobe.
     *
     * @param mannequin The target mannequin
     * @param slot The equipment slot being cleared
     */
    default void unequipMannequin(Mannequin mannequin, CosmeticEquipmentSlot slot) {
    }

    // Converts an angle in degrees to a packed byte rotation
    static byte toByte(float val) {
        // Java narrows the float to int, then to byte, so 90 gives 64, 180 gives 128 which wraps
        // to -128, and 360 wraps to 0.
        return (byte) (val * 256 / 360);
    }

    void sendEquippedCosmetics(Profile profile);

    void sendEquippedCosmetics(Profile profile, Player player);
}
