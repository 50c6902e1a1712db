/*
 * Pairs a shop offer with the cosmetics chosen to preview it, exposing the offer's basic fields
 * along with a primary preview and an order-independent signature of the preview set.
 */
package io.lumine.cosmetics.shops;

import io.lumine.cosmetics.api.cosmetics.Cosmetic;

import java.util.List;

import lombok.Getter;

@Getter
public class ResolvedShopOffer {
    private final ShopOffer offer;
    private final List<Cosmetic> previewCosmetics;
    private final Cosmetic primaryPreview;

    public ResolvedShopOffer(ShopOffer offer, List<Cosmetic> previewCosmetics) {
        this.offer = offer;
        // The copy shields this object from later changes to the caller's list; List.copyOf also
        // rejects null elements.
        this.previewCosmetics = List.copyOf(previewCosmetics);
        // Null when no previews were given, so callers must check it.
        this.primaryPreview = this.previewCosmetics.isEmpty() ? null : this.previewCosmetics.get(0);
    }

    public String getId() {
        return this.offer.getId();
    }

    public String getDisplay() {
        return this.offer.getDisplay();
    }

    public double getPrice() {
        return this.offer.getPrice();
    }

    public boolean isBundle() {
        return this.offer.isBundle();
    }

    public ShopBundle getBundleOffer() {
        return this.offer instanceof ShopBundle shopBundle ? shopBundle : null;
    }

    public String getPreviewSignature() {
        // Sorting ids case-insensitively makes the result independent of list order, e.g. previews
        // "Wings" then "aura" give "aura|Wings"; an empty list yields "".
        return this.previewCosmetics.stream()
                .map(Cosmetic::getId)
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .reduce((first, second) -> first + "|" + second)
                .orElse("");
    }
}
