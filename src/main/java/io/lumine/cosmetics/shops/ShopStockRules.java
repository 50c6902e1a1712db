/*
 * Holds per-shop stock limits in three tiers and picks the one that applies to a cosmetic: a limit
 * for its type and rarity, else one for its type, else a default. The maps are copied into
 * unmodifiable ones when the rules are built, so later changes to the caller's maps have no
 * effect.
 */
package io.lumine.cosmetics.shops;

import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.types.AbstractCosmetic;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import lombok.Getter;

@Getter
public class ShopStockRules {
    private final Integer defaultStock;
    private final Map<String, Integer> typeStocks;
    private final Map<String, Map<String, Integer>> typeRarityStocks;

    public ShopStockRules(Integer defaultStock, Map<String, Integer> typeStocks, Map<String, Map<String, Integer>> typeRarityStocks) {
        // A negative default is clamped to 0 (for example -5 becomes 0), and null stays null; the
        // per-type and per-rarity values are stored as given, without clamping.
        this.defaultStock = normalize(defaultStock);
        this.typeStocks = Collections.unmodifiableMap(new LinkedHashMap<>(typeStocks));
        
        Map<String, Map<String, Integer>> copied = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Integer>> entry : typeRarityStocks.entrySet()) {
            copied.put(entry.getKey(), Collections.unmodifiableMap(new LinkedHashMap<>(entry.getValue())));
        }
        this.typeRarityStocks = Collections.unmodifiableMap(copied);
    }

    /**
     * The type is upper-cased and the rarity lower-cased before lookup, so map keys only match in
     * those casings. For example, type "hat" with rarity "Epic" checks
     * typeRarityStocks["HAT"]["epic"], then typeStocks["HAT"], then defaultStock.
     */
    public Integer resolve(Cosmetic cosmetic) {
        String type = cosmetic.getType().toUpperCase(Locale.ROOT);
        String rarity = getRarityKey(cosmetic);

        Map<String, Integer> rarityStocks = typeRarityStocks.get(type);
        // containsKey is used rather than a null check on get, so a key mapped to null returns
        // null instead of falling through to the next tier.
        if (rarityStocks != null && rarityStocks.containsKey(rarity)) {
            return rarityStocks.get(rarity);
        }

        if (typeStocks.containsKey(type)) {
            return typeStocks.get(type);
        }

        return defaultStock;
    }

    public boolean isDefined() {
        // False only for rules made by empty() or built with no default and two empty maps, in
        // which case resolve always returns null.
        return defaultStock != null || !typeStocks.isEmpty() || !typeRarityStocks.isEmpty();
    }

    public static ShopStockRules empty() {
        return new ShopStockRules(null, Map.of(), Map.of());
    }

    private String getRarityKey(Cosmetic cosmetic) {
        if (cosmetic instanceof AbstractCosmetic ac) {
            return ac.getRarityKey().toLowerCase(Locale.ROOT);
        }
        return "default"; // Fallback if not an AbstractCosmetic
    }

    private Integer normalize(Integer value) {
        if (value == null) {
            return null;
        }
        return Math.max(0, value);
    }
}
