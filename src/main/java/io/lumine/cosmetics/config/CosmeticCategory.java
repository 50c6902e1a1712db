/*
 * Immutable holder for one category's lower-cased key, display text and enabled flag, built by
 * Configuration.
 */
package io.lumine.cosmetics.config;

import lombok.Getter;

@Getter
public class CosmeticCategory {
    private final String key;
    private final String display;
    private final boolean enabled;

    public CosmeticCategory(String key, String display, boolean enabled) {
        this.key = key;
        this.display = display;
        this.enabled = enabled;
    }
}
