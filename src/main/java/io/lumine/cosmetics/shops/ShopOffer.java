/*
 * Read-only shop entry data: price, weight, rarity, categories and whether it is a bundle.
 */
package io.lumine.cosmetics.shops;

import java.util.Set;

public interface ShopOffer {

    String getId();

    String getDisplay();

    double getPrice();

    double getWeight();

    String getRarityKey();

    Set<String> getCategories();

    boolean isBundle();
}
