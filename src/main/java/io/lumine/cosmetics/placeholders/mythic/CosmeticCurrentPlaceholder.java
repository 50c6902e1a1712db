/*
 * Supplies the cosmetic.current value to MythicMobs: the ID of the cosmetic a player has equipped
 * for the type named by the first extra placeholder argument. The type text is captured in the
 * constructor and resolved against the context on each call, then handed to
 * CosmeticsPlaceholderUtil with NONE as the fallback.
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
 * MythicMobs placeholder: {@code cosmetic.current}
 * <p>
 * Returns the ID of the cosmetic currently equipped for the type given as the
 * first extra argument, or {@code "NONE"} if no type is given.
 */
@MythicPlaceholder(placeholder = "cosmetic.current", usedPlaceholderArguments = -1)
public class CosmeticCurrentPlaceholder extends CosmeticPlayerPlaceholder<String> implements StringPlaceholder {

    private final PlaceholderString type;

    public CosmeticCurrentPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments arguments) {
        super(arguments);
        List<GenericPlaceholderSegment> args = getPlaceholderSegmentsManager().getExtraArgs();
        // With no extra segments the type is empty, which applyToPlayer answers with NONE before
        // any lookup.
        String key = args.isEmpty() ? "" : args.stream().map(GenericPlaceholderSegment::key).findFirst().orElse("");
        this.type = PlaceholderString.of(key);
    }

    @Override
    protected String applyToPlayer(Player player, PlaceholderContext ctx) {
        String t = type.get(ctx);
        if (t == null || t.isEmpty()) return "NONE";
        return CosmeticsPlaceholderUtil.getCurrentCosmeticId(player, t, "NONE");
    }

    @Override
    protected String defaultValue() {
        // Matches the NONE used for players, so a missing type and a non-player target both give
        // the same marker.
        return "NONE";
    }
}
