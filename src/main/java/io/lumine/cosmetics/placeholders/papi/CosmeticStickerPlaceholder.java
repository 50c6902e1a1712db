/*
 * Resolves the "sticker" placeholder to the online player's sticker tag through
 * CosmeticsPlaceholderUtil, returning an empty string when the player is missing or offline.
 */
package io.lumine.cosmetics.placeholders.papi;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.placeholders.CosmeticsPlaceholderUtil;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "sticker")
public class CosmeticStickerPlaceholder extends PAPIPlaceholder<MCCosmeticsPlugin> {

    public CosmeticStickerPlaceholder(MCCosmeticsPlugin plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer p, String[] args) {
        if (p == null || p.getPlayer() == null) return "";
        // This is the same lookup as "chat_tag", so both placeholders stay in step.
        return CosmeticsPlaceholderUtil.getStickerTag(p.getPlayer());
    }
}
