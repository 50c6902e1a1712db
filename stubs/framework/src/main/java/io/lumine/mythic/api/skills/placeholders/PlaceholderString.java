// Stand-in for the framework's text that may hold `<…>` placeholders.
package io.lumine.mythic.api.skills.placeholders;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;

/**
 * Text kept as written and filled each time it is read.
 */
public class PlaceholderString {
    private final String raw;

    private PlaceholderString(String raw) {
        this.raw = raw;
    }

    /**
     * Null for null text, so callers can tell "not set" apart.
     */
    public static PlaceholderString of(String text) {
        return text == null ? null : new PlaceholderString(text);
    }

    /**
     * The text with placeholders that need no entity filled.
     */
    public String get() {
        return get(null);
    }

    public String get(PlaceholderContext ctx) {
        if (raw.indexOf('<') < 0) return raw;
        MythicBukkit mythic = MythicBukkit.inst();
        if (mythic == null || mythic.getPlaceholderManager() == null) return raw;
        return mythic.getPlaceholderManager().parse(raw, ctx);
    }

    @Override
    public String toString() {
        return raw;
    }
}
