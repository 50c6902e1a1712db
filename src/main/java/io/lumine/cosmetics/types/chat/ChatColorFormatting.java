/*
 * Static helpers that choose a configured color value over a legacy fallback, treating blank
 * strings as absent, and turn the result into a MiniMessage color tag.
 */
package io.lumine.cosmetics.types.chat;

import java.util.regex.Pattern;

public final class ChatColorFormatting {
    /**
     * Six hex digits in either case, with no leading "#". matches() requires the whole string to
     * fit.
     */
    private static final Pattern HEX_COLOR = Pattern.compile("(?i)[0-9a-f]{6}");

    private ChatColorFormatting() {
    }

    public static String resolveColorHex(String configuredHex, String legacyColor) {
        // Does no conversion. For example, ("", " ff0000 ") returns "ff0000".
        return firstNonBlank(configuredHex, legacyColor);
    }

    public static String resolveColorMarkdown(String configuredMarkdown, String legacyColor) {
        return toMiniMessageColor(firstNonBlank(configuredMarkdown, legacyColor));
    }

    /**
     * Worked cases: null or blank gives null; "<bold>" is returned unchanged; "#ff0000" becomes
     * "<#ff0000>"; "ff0000" becomes "<#ff0000>"; any other value, such as "red", becomes "<red>".
     */
    public static String toMiniMessageColor(String colorValue) {
        String normalized = trimToNull(colorValue);
        if (normalized == null) {
            return null;
        }
        if (normalized.startsWith("<")) {
            return normalized;
        }
        if (normalized.startsWith("#")) {
            return "<" + normalized + ">";
        }
        if (HEX_COLOR.matcher(normalized).matches()) {
            return "<#" + normalized + ">";
        }
        return "<" + normalized + ">";
    }

    private static String firstNonBlank(String primary, String fallback) {
        String normalizedPrimary = trimToNull(primary);
        // A non-blank primary wins even when the fallback is also set.
        return normalizedPrimary != null ? normalizedPrimary : trimToNull(fallback);
    }

    private static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String normalized = value.trim();
        return normalized.isEmpty() ? null : normalized;
    }
}
