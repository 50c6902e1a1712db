/*
 * Supplies the v26_2 equipment and emote helpers to the shared VolatileCodeEnabled base;
 * VolatileCodeHandler.select returns this constructor for 26.2, and for 26.2.1 once it cuts that
 * version to its first two parts.
 */
package io.lumine.cosmetics.nms;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.nms.cosmetic.VolatileCosmeticHelper;
import io.lumine.cosmetics.nms.cosmetic.VolatileEquipmentCosmeticHelper;
import io.lumine.cosmetics.nms.v26_2.cosmetic.VolatileEmoteImpl;
import io.lumine.cosmetics.nms.v26_2.cosmetic.VolatileEquipmentImpl;

/**
 * Version handler for Minecraft 26.2.
 */
public class VolatileCodeEnabled_v26_2 extends VolatileCodeEnabled {

    public VolatileCodeEnabled_v26_2(MCCosmeticsPlugin plugin) {
        super(plugin);
    }

    @Override
    protected VolatileEquipmentCosmeticHelper createEquipmentHelper() {
        // Helpers from the v26_2 package, given the plugin and this handler.
        return new VolatileEquipmentImpl(getPlugin(), this);
    }

    @Override
    protected VolatileCosmeticHelper createEmoteHelper() {
        return new VolatileEmoteImpl(getPlugin(), this);
    }
}
