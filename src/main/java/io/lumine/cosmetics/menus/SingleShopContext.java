package io.lumine.cosmetics.menus;

import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.shops.ResolvedShopOffer;

import lombok.Getter;

/**
 * What the single-item shop menu shows: one offer, to one profile, sold by one shop. The shop id
 * is null when the menu was opened without a shop NPC, which leaves the offer without stock.
 */
@Getter
public class SingleShopContext {
    private final ResolvedShopOffer offer;
    private final Profile profile;
    private final String shopId;

    public SingleShopContext(ResolvedShopOffer offer, Profile profile, String shopId) {
        this.offer = offer;
        this.profile = profile;
        this.shopId = shopId;
    }
}
