/*
 * Resolves the "chat_tag" placeholder to the online player's sticker tag, producing an empty
 * string when the player is missing or offline.
 */
package io.lumine.cosmetics.placeholders.papi;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.placeholders.CosmeticsPlaceholderUtil;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "chat_tag")
public class CosmeticChatTagPlaceholder extends PAPIPlaceholder<MCCosmeticsPlugin> {

    public CosmeticChatTagPlaceholder(MCCosmeticsPlugin plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer p, String[] args) {
        if (p == null || p.getPlayer() == null) return "";
        // This uses the same getStickerTag call as the "sticker" placeholder, so both keys yield
        // identical text for a given player.
        return CosmeticsPlaceholderUtil.getStickerTag(p.getPlayer());
    }
}
