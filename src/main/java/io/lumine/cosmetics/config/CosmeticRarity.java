/*
 * Immutable rarity holding its key, weight, display text and base prices keyed by upper-cased
 * cosmetic type.
 */
package io.lumine.cosmetics.config;

import java.util.Collections;
import java.util.Map;

import lombok.Getter;

@Getter
public class CosmeticRarity {
    private final String key;
    private final double weight;
    private final String display;
    private final Map<String, Double> basePrices;

    public CosmeticRarity(String key, double weight, String display, Map<String, Double> basePrices) {
        this.key = key;
        this.weight = weight;
        this.display = display;
        // A null map becomes empty. Otherwise the map is wrapped as a read-only view, not copied.
        this.basePrices = basePrices == null ? Collections.emptyMap() : Collections.unmodifiableMap(basePrices);
    }
}
