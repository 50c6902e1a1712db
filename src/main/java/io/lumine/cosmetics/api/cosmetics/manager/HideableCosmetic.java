package io.lumine.cosmetics.api.cosmetics.manager;

import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.players.CosmeticProfile;

/**
 * A manager whose cosmetics can be hidden for a while (e.g. during an emote) and shown again.
 */
public interface HideableCosmetic {

    void show(CosmeticProfile profile);

    /**
     * Hides this manager's cosmetic on the profile because of the given cosmetic; a manager may
     * ignore causes it does not care about.
     */
    void hide(CosmeticProfile profile, Cosmetic cause);
}
