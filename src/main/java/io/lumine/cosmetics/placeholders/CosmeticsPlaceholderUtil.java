/*
 * Static lookups that placeholders use to read a player's cosmetic state: the equipped cosmetic id
 * per type, the sticker chat tag, chat and shout colour markdown, the active emote, and the
 * currency balance in several formats. Most lookups start from the player's profile, fetched
 * through the plugin instance. A null player or missing profile yields false, a caller default,
 * zero or an empty string rather than an exception. Type names are trimmed and upper-cased before
 * being used as keys into the equipped-cosmetics map.
 */
package io.lumine.cosmetics.placeholders;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.players.ProfileCosmeticData;
import io.lumine.cosmetics.types.chat.Sticker;
import io.lumine.cosmetics.types.emotes.Emote;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;

import java.util.Optional;
import java.util.function.Function;

import org.bukkit.entity.Player;

public final class CosmeticsPlaceholderUtil {

    private CosmeticsPlaceholderUtil() {}

    /**
     * True only when the normalized type is a key in the profile's equipped map; for example " hat
     * " is looked up as "HAT".
     */
    public static boolean isEquipped(Player player, String type) {
        Profile profile = getProfile(player);
        if (profile == null) {
            return false;
        }

        String cosmeticType = normalizeType(type);
        if (cosmeticType == null) {
            return false;
        }

        return profile.getEquippedCosmetics().containsKey(cosmeticType);
    }

    /**
     * Falls back to defaultValue at each step: no profile, a null or blank type, nothing equipped
     * for that type, or an equipped entry with a null id.
     */
    public static String getCurrentCosmeticId(Player player, String type, String defaultValue) {
        Profile profile = getProfile(player);
        if (profile == null) {
            return defaultValue;
        }

        String cosmeticType = normalizeType(type);
        if (cosmeticType == null) {
            return defaultValue;
        }

        ProfileCosmeticData data = profile.getEquippedCosmetics().get(cosmeticType);
        if (data == null) {
            return defaultValue;
        }

        String id = data.getId();
        return id == null ? defaultValue : id;
    }

    public static String getStickerTag(Player player) {
        return getEquippedPlaceholderString(player, Sticker.class, Sticker::getChatTag);
    }

    public static String getChatColor(Player player) {
        Profile profile = getProfile(player);
        // The profile is null when the player is null or has no profile, and that null is handed
        // straight to the chat colour manager.
        return MCCosmeticsPlugin.inst().getChatColorManager().resolveChatColorMarkdown(profile);
    }

    public static String getShoutColor(Player player) {
        Profile profile = getProfile(player);
        return MCCosmeticsPlugin.inst().getChatColorManager().resolveShoutColorMarkdown(profile);
    }

    public static boolean isEmoting(Player player) {
        return getEquipped(player, Emote.class).isPresent();
    }

    /**
     * Reuses the string-key lookup with the key CosmeticType derives from Emote, so the id comes
     * from the equipped-cosmetics map rather than from getEquipped.
     */
    public static String getActiveEmote(Player player, String defaultValue) {
        return getCurrentCosmeticId(player, CosmeticType.type(Emote.class), defaultValue);
    }

    public static double getCurrency(Player player) {
        Profile profile = getProfile(player);
        // With no profile the balance is 0, which the format methods below render like any other
        // zero balance.
        if (profile == null) {
            return 0;
        }
        return MCCosmeticsPlugin.inst().getCurrencyService().getBalance(profile);
    }

    public static String getFormattedCurrency(Player player, String defaultValue) {
        // Only a null player gets defaultValue; a player without a profile is formatted as balance
        // 0.
        if (player == null) {
            return defaultValue;
        }

        return MCCosmeticsPlugin.inst().getCurrencyService().format(getCurrency(player));
    }

    public static String getCurrencyName(Player player, String defaultValue) {
        if (player == null) {
            return defaultValue;
        }

        return MCCosmeticsPlugin.inst().getCurrencyService().getCurrencyName(getCurrency(player));
    }

    public static String getFormattedCurrencyWithName(Player player, String defaultValue) {
        if (player == null) {
            return defaultValue;
        }

        return MCCosmeticsPlugin.inst().getCurrencyService().formatWithName(getCurrency(player));
    }

    private static Profile getProfile(Player player) {
        if (player == null) {
            return null;
        }

        return MCCosmeticsPlugin.inst().getProfiles().getProfile(player);
    }

    private static <T extends Cosmetic> Optional<EquippedCosmetic> getEquipped(Player player, Class<T> cosmeticClass) {
        Profile profile = getProfile(player);
        if (profile == null) {
            return Optional.empty();
        }

        return profile.getEquipped(cosmeticClass);
    }

    private static <T extends Cosmetic> String getEquippedPlaceholderString(Player player, Class<T> cosmeticClass, Function<T, PlaceholderString> getter) {
        Optional<EquippedCosmetic> equipped = getEquipped(player, cosmeticClass);
        // Each miss gives an empty string: nothing equipped, an equipped cosmetic not of the
        // requested class, a null getter result, or a null resolved value.
        if (equipped.isEmpty()) {
            return "";
        }

        Cosmetic cosmetic = equipped.get().getCosmetic();
        // getEquipped's Optional carries a plain Cosmetic, so this instance check guards the cast
        // below.
        if (!cosmeticClass.isInstance(cosmetic)) {
            return "";
        }

        PlaceholderString placeholderValue = getter.apply(cosmeticClass.cast(cosmetic));
        if (placeholderValue == null) {
            return "";
        }

        String value = placeholderValue.get();
        return value == null ? "" : value;
    }

    private static String normalizeType(String type) {
        if (type == null) {
            return null;
        }

        // Whitespace-only input trims to empty and maps to null, which callers treat as no match.
        String normalized = type.trim().toUpperCase();
        return normalized.isEmpty() ? null : normalized;
    }
}
