package io.lumine.cosmetics.shops;

import java.util.Locale;

/**
 * Whether a grouped shop may offer bundles: never, alongside cosmetics, or only bundles.
 */
public enum BundleMode {
    DISALLOW,
    ALLOW,
    ONLY;

    /**
     * The mode with that name, in any case; anything else, null included, is DISALLOW.
     */
    public static BundleMode find(String name) {
        if (name == null) {
            return DISALLOW;
        }
        String normalized = name.trim().toUpperCase(Locale.ROOT);
        for (BundleMode mode : values()) {
            if (mode.name().equals(normalized)) {
                return mode;
            }
        }
        return DISALLOW;
    }
}
