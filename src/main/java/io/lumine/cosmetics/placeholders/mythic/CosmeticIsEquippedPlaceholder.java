/*
 * Supplies the cosmetic.is_equipped value to MythicMobs as true or false text, asking
 * CosmeticsPlaceholderUtil whether a player has a cosmetic of the type named by the first extra
 * argument. The constructor stores that argument as a PlaceholderString, and applyToPlayer
 * resolves it for each context before the lookup.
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
 * MythicMobs placeholder: {@code cosmetic.is_equipped}
 * <p>
 * Returns {@code "true"} if the type given as the first extra argument has a
 * cosmetic equipped, {@code "false"} otherwise or if no type is given.
 */
@MythicPlaceholder(placeholder = "cosmetic.is_equipped", usedPlaceholderArguments = -1)
public class CosmeticIsEquippedPlaceholder extends CosmeticPlayerPlaceholder<String> implements StringPlaceholder {

    private final PlaceholderString type;

    public CosmeticIsEquippedPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments arguments) {
        super(arguments);
        List<GenericPlaceholderSegment> args = getPlaceholderSegmentsManager().getExtraArgs();
        // An absent argument leaves the type empty, and applyToPlayer then answers false without
        // calling the util.
        String key = args.isEmpty() ? "" : args.stream().map(GenericPlaceholderSegment::key).findFirst().orElse("");
        this.type = PlaceholderString.of(key);
    }

    @Override
    protected String applyToPlayer(Player player, PlaceholderContext ctx) {
        String t = type.get(ctx);
        // Covers both a missing argument and one that resolves to null or empty text, so
        // isEquipped is only asked about a named type.
        if (t == null || t.isEmpty()) return "false";
        return String.valueOf(CosmeticsPlaceholderUtil.isEquipped(player, t));
    }

    @Override
    protected String defaultValue() {
        return "false";
    }
}
