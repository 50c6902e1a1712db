/*
 * Holds an immutable shop bundle: a named, priced offer whose contents map cosmetic types to lists
 * of cosmetics. The constructor derives the rarity key and effective weight from the rarity,
 * lowercases and deduplicates categories, and uppercases the content type keys so containsType can
 * match any case.
 */
package io.lumine.cosmetics.shops;

import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.config.CosmeticRarity;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import lombok.Getter;

@Getter
public class ShopBundle implements ShopOffer {
    private final String id;
    private final String display;
    private final CosmeticRarity rarity;
    private final String rarityKey;
    private final Double weightOverride;
    private final double weight;
    private final double price;
    private final Set<String> categories;
    private final Map<String, List<Cosmetic>> contents;

    public ShopBundle(String id, String display, CosmeticRarity rarity, Double weightOverride, double price,
            Collection<String> categories, Map<String, List<Cosmetic>> contents) {
        this.id = id;
        this.display = display;
        this.rarity = rarity;
        this.rarityKey = rarity.getKey();
        this.weightOverride = weightOverride;
        // A configured weight override wins over the rarity's weight; rarity must be non-null
        // because its key and weight are read here.
        this.weight = weightOverride == null ? rarity.getWeight() : weightOverride;
        this.price = price;
        Set<String> normalizedCategories = new LinkedHashSet<>();
        if (categories != null) {
            for (String category : categories) {
                // Null and blank categories are dropped, and entries differing only in case
                // collapse into one while first-seen order is kept.
                if (category != null && !category.isBlank()) {
                    normalizedCategories.add(category.toLowerCase(Locale.ROOT));
                }
            }
        }
        this.categories = Collections.unmodifiableSet(normalizedCategories);

        Map<String, List<Cosmetic>> normalizedContents = new LinkedHashMap<>();
        if (contents != null) {
            for (Map.Entry<String, List<Cosmetic>> entry : contents.entrySet()) {
                // Keys are uppercased, so entries like "hat" and "HAT" collide and the later list
                // replaces the earlier; each list is copied.
                normalizedContents.put(entry.getKey().toUpperCase(Locale.ROOT), List.copyOf(entry.getValue()));
            }
        }
        this.contents = Collections.unmodifiableMap(normalizedContents);
    }

    @Override
    public boolean isBundle() {
        return true;
    }

    public Collection<Cosmetic> getAllCosmetics() {
        // Flattens the lists in type insertion order, e.g. {HAT:[a], BACK:[b,c]} gives [a,b,c]; a
        // cosmetic listed under two types appears twice.
        return this.contents.values().stream().flatMap(Collection::stream).toList();
    }

    public boolean containsType(String type) {
        // The type must be non-null; uppercasing it matches the stored keys.
        return this.contents.containsKey(type.toUpperCase(Locale.ROOT));
    }
}
