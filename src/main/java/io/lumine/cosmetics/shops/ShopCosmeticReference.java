/*
 * Parses and builds "TYPE.id" reference strings, uppercasing the type and lowercasing the id so
 * keys built from configuration text and keys built from cosmetics compare equal.
 */
package io.lumine.cosmetics.shops;

import io.lumine.cosmetics.api.cosmetics.Cosmetic;

import java.util.Locale;
import java.util.Optional;

final class ShopCosmeticReference {
    private final String type;
    private final String id;

    private ShopCosmeticReference(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public String type() {
        return this.type;
    }

    public String id() {
        return this.id;
    }

    public String key() {
        return key(this.type, this.id);
    }

    public static Optional<ShopCosmeticReference> parse(String rawReference) {
        if (rawReference == null) {
            return Optional.empty();
        }

        String trimmedReference = rawReference.trim();
        int separatorIndex = trimmedReference.indexOf('.');
        // Splits at the first dot and rejects input with no dot or a dot at either end, e.g. "
        // hat.Crown " gives HAT and crown, "hat.a.b" gives id a.b, and "hat." gives empty.
        if (separatorIndex <= 0 || separatorIndex == trimmedReference.length() - 1) {
            return Optional.empty();
        }

        String rawType = trimmedReference.substring(0, separatorIndex).trim();
        String rawId = trimmedReference.substring(separatorIndex + 1).trim();
        if (rawType.isEmpty() || rawId.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(new ShopCosmeticReference(normalizeType(rawType), normalizeId(rawId)));
    }

    public static String key(Cosmetic cosmetic) {
        // Uses the same normalization as parse, so a parsed reference's key() equals the key of
        // the matching cosmetic.
        return key(cosmetic.getType(), cosmetic.getId());
    }

    public static String key(String type, String id) {
        return normalizeType(type) + "." + normalizeId(id);
    }

    private static String normalizeType(String type) {
        return type.toUpperCase(Locale.ROOT);
    }

    private static String normalizeId(String id) {
        return id.toLowerCase(Locale.ROOT);
    }
}
