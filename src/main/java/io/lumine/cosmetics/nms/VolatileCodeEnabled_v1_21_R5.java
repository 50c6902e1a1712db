/*
 * Supplies the v1_21_R5 equipment and emote helpers to the shared VolatileCodeEnabled base;
 * VolatileCodeHandler.select returns this constructor for 1.21.6, 1.21.7 and 1.21.8.
 */
package io.lumine.cosmetics.nms;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.nms.cosmetic.VolatileCosmeticHelper;
import io.lumine.cosmetics.nms.cosmetic.VolatileEquipmentCosmeticHelper;
import io.lumine.cosmetics.nms.v1_21_R5.cosmetic.VolatileEmoteImpl;
import io.lumine.cosmetics.nms.v1_21_R5.cosmetic.VolatileEquipmentImpl;

/**
 * Version handler for Minecraft 1.21.6 to 1.21.8.
 */
public class VolatileCodeEnabled_v1_21_R5 extends VolatileCodeEnabled {

    public VolatileCodeEnabled_v1_21_R5(MCCosmeticsPlugin plugin) {
        super(plugin);
    }

    @Override
    protected VolatileEquipmentCosmeticHelper createEquipmentHelper() {
        // Each helper gets the plugin and this handler; the imports tie both helpers to the
        // v1_21_R5 package.
        return new VolatileEquipmentImpl(getPlugin(), this);
    }

    @Override
    protected VolatileCosmeticHelper createEmoteHelper() {
        return new VolatileEmoteImpl(getPlugin(), this);
    }
}
