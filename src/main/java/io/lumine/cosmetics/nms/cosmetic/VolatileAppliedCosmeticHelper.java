package io.lumine.cosmetics.nms.cosmetic;

import io.lumine.cosmetics.api.players.CosmeticProfile;

/**
 * A version helper for a cosmetic that is put on a player and taken off again as a whole.
 */
public interface VolatileAppliedCosmeticHelper extends VolatileCosmeticHelper {

    void apply(CosmeticProfile profile);

    void unapply(CosmeticProfile profile);
}
