/*
 * Supplies the cosmetic.currency value to MythicMobs, letting the first extra placeholder argument
 * choose between the currency name, the balance with its name, or the bare balance. The
 * constructor captures that argument once, and applyToPlayer resolves it on each call and switches
 * on its lower-cased form. Non-player targets skip the switch and get defaultValue through the
 * inherited applyToScope.
 */
package io.lumine.cosmetics.placeholders.mythic;

import io.lumine.cosmetics.placeholders.CosmeticsPlaceholderUtil;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.types.GenericPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * MythicMobs placeholder: {@code cosmetic.currency}
 * <p>
 * The first extra argument selects the mode (case-insensitive):
 * <ul>
 *   <li>{@code name} — currency name only.</li>
 *   <li>{@code full} — formatted balance with currency name.</li>
 *   <li>anything else (default) — formatted balance only.</li>
 * </ul>
 */
@MythicPlaceholder(placeholder = "cosmetic.currency", usedPlaceholderArguments = -1)
public class CosmeticCurrencyPlaceholder extends CosmeticPlayerPlaceholder<String> implements StringPlaceholder {

    private final PlaceholderString mode;

    public CosmeticCurrencyPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments arguments) {
        super(arguments);
        List<GenericPlaceholderSegment> args = getPlaceholderSegmentsManager().getExtraArgs();
        // Takes the key of the first extra segment; with no extra segments the key is empty, which
        // later falls to the balance-only branch.
        String key = args.isEmpty() ? "" : args.stream().map(GenericPlaceholderSegment::key).findFirst().orElse("");
        this.mode = PlaceholderString.of(key);
    }

    @Override
    protected String applyToPlayer(Player player, PlaceholderContext ctx) {
        String key = mode.get(ctx);
        // Lower-casing makes the match case-insensitive, e.g. FULL becomes full; a null result
        // becomes empty and lands in the default branch.
        String keyLower = key == null ? "" : key.toLowerCase();
        return switch (keyLower) {
            case "name" -> CosmeticsPlaceholderUtil.getCurrencyName(player, "");
            case "full" -> CosmeticsPlaceholderUtil.getFormattedCurrencyWithName(player, "0");
            default     -> CosmeticsPlaceholderUtil.getFormattedCurrency(player, "0");
        };
    }

    @Override
    protected String defaultValue() {
        // For a non-player this is 0 in every mode, including name, whose fallback for a player is
        // empty text instead.
        return "0";
    }
}
