package io.lumine.cosmetics.placeholders.mythic;

import io.lumine.cosmetics.placeholders.CosmeticsPlaceholderUtil;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.entity.Player;

/**
 * MythicMobs placeholder: {@code cosmetic.active_emote}
 * <p>
 * Returns the player's currently active emote, or {@code "None"} if no emote is
 * active or the target is not a player.
 */
@MythicPlaceholder(placeholder = "cosmetic.active_emote")
public class CosmeticActiveEmotePlaceholder extends CosmeticPlayerPlaceholder<String> implements StringPlaceholder {

    public CosmeticActiveEmotePlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    protected String applyToPlayer(Player player, PlaceholderContext ctx) {
        // The "None" fallback matches defaultValue(), so a player with no active emote reads the
        // same as a non-player target.
        return CosmeticsPlaceholderUtil.getActiveEmote(player, "None");
    }

    @Override
    protected String defaultValue() {
        // Returned by the base class when the scoped entity is missing or not a player. Keep it
        // equal to the fallback passed above.
        return "None";
    }
}
