/*
 * Adapts one cosmetic to the ShopOffer interface by forwarding its id, display, price, weight and
 * categories, so shop code can handle single cosmetics and bundles through the same calls.
 */
package io.lumine.cosmetics.shops;

import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.types.AbstractCosmetic;

import java.util.Set;

public record CosmeticShopOffer(Cosmetic cosmetic) implements ShopOffer {

    @Override
    public String getId() {
        return this.cosmetic.getId();
    }

    @Override
    public String getDisplay() {
        return this.cosmetic.getDisplay();
    }

    @Override
    public double getPrice() {
        return this.cosmetic.getPrice();
    }

    @Override
    public double getWeight() {
        return this.cosmetic.getWeight();
    }

    @Override
    public String getRarityKey() {
        // Only an AbstractCosmetic exposes a rarity key; any other Cosmetic implementation falls
        // back to "default".
        return this.cosmetic instanceof AbstractCosmetic abstractCosmetic ? abstractCosmetic.getRarityKey() : "default";
    }

    @Override
    public Set<String> getCategories() {
        return this.cosmetic.getCategories();
    }

    @Override
    public boolean isBundle() {
        return false;
    }
}
