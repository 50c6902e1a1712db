/*
 * Supplies the v1_21_R7 equipment and emote helpers to the shared VolatileCodeEnabled base;
 * VolatileCodeHandler.select returns this constructor only for the exact string 1.21.11.
 */
package io.lumine.cosmetics.nms;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.nms.cosmetic.VolatileCosmeticHelper;
import io.lumine.cosmetics.nms.cosmetic.VolatileEquipmentCosmeticHelper;
import io.lumine.cosmetics.nms.v1_21_R7.cosmetic.VolatileEmoteImpl;
import io.lumine.cosmetics.nms.v1_21_R7.cosmetic.VolatileEquipmentImpl;

/**
 * Version handler for Minecraft 1.21.11.
 */
public class VolatileCodeEnabled_v1_21_R7 extends VolatileCodeEnabled {

    public VolatileCodeEnabled_v1_21_R7(MCCosmeticsPlugin plugin) {
        super(plugin);
    }

    @Override
    protected VolatileEquipmentCosmeticHelper createEquipmentHelper() {
        // The helper classes come from the v1_21_R7 package and receive the plugin and this
        // handler.
        return new VolatileEquipmentImpl(getPlugin(), this);
    }

    @Override
    protected VolatileCosmeticHelper createEmoteHelper() {
        return new VolatileEmoteImpl(getPlugin(), this);
    }
}
