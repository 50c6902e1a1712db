/*
 * Supplies the cosmetic.chat.tag value to MythicMobs as the player's sticker tag from
 * CosmeticsPlaceholderUtil. The same getStickerTag lookup backs cosmetic.sticker, so both
 * placeholders yield the same text for a player. Missing or non-player targets are answered by
 * defaultValue through the inherited applyToScope.
 */
package io.lumine.cosmetics.placeholders.mythic;

import io.lumine.cosmetics.placeholders.CosmeticsPlaceholderUtil;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.StringPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;

import org.bukkit.entity.Player;

/**
 * MythicMobs placeholder: {@code cosmetic.chat.tag}
 * <p>
 * Returns the player's sticker tag; an empty string if the target is not a player.
 */
@MythicPlaceholder(placeholder = "cosmetic.chat.tag")
public class CosmeticChatTagPlaceholder extends CosmeticPlayerPlaceholder<String> implements StringPlaceholder {

    public CosmeticChatTagPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments arguments) {
        super(arguments);
    }

    @Override
    protected String applyToPlayer(Player player, PlaceholderContext ctx) {
        return CosmeticsPlaceholderUtil.getStickerTag(player);
    }

    @Override
    protected String defaultValue() {
        // Empty text for non-players, matching the fallback of cosmetic.sticker.
        return "";
    }
}
