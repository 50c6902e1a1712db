/*
 * Supplies the cosmetic.is_emoting value to MythicMobs as text, turning CosmeticsPlaceholderUtil's
 * boolean emote check into true or false. Player targets reach applyToPlayer through the inherited
 * applyToScope; a missing or non-player entity gets defaultValue.
 */
package io.lumine.cosmetics.placeholders.mythic;

import io.lumine.cosmetics.placeholders.CosmeticsPlaceholderUtil;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.entity.Player;

/**
 * MythicMobs placeholder: {@code cosmetic.is_emoting}
 * <p>
 * Returns {@code "true"} if the player is currently emoting, {@code "false"} otherwise.
 */
@MythicPlaceholder(placeholder = "cosmetic.is_emoting")
public class CosmeticIsEmotingPlaceholder extends CosmeticPlayerPlaceholder<String> implements StringPlaceholder {

    public CosmeticIsEmotingPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    protected String applyToPlayer(Player player, PlaceholderContext ctx) {
        // String.valueOf yields lower-case true or false, the same spelling as defaultValue.
        return String.valueOf(CosmeticsPlaceholderUtil.isEmoting(player));
    }

    @Override
    protected String defaultValue() {
        // Non-player targets report false without any lookup.
        return "false";
    }
}
