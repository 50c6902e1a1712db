/*
 * Supplies the cosmetic.chat.color value to MythicMobs by asking CosmeticsPlaceholderUtil for a
 * player's chat colour. The inherited applyToScope sends player targets to applyToPlayer and
 * returns defaultValue for a missing or non-player entity.
 */
package io.lumine.cosmetics.placeholders.mythic;

import io.lumine.cosmetics.placeholders.CosmeticsPlaceholderUtil;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.entity.Player;

/**
 * MythicMobs placeholder: {@code cosmetic.chat.color}
 * <p>
 * Returns the player's chat colour; an empty string if the target is not a player.
 */
@MythicPlaceholder(placeholder = "cosmetic.chat.color")
public class CosmeticChatColorPlaceholder extends CosmeticPlayerPlaceholder<String> implements StringPlaceholder {

    public CosmeticChatColorPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    protected String applyToPlayer(Player player, PlaceholderContext ctx) {
        // Reached only for a player target, which the base class has already cast from the Mythic
        // entity.
        return CosmeticsPlaceholderUtil.getChatColor(player);
    }

    @Override
    protected String defaultValue() {
        // Empty text, so a non-player target adds nothing to the resolved string.
        return "";
    }
}
