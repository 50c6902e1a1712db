/*
 * Resolves the "chat_color" placeholder to the player's chat color text from
 * CosmeticsPlaceholderUtil, producing an empty string when the player is absent or offline.
 */
package io.lumine.cosmetics.placeholders.papi;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.placeholders.CosmeticsPlaceholderUtil;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "chat_color")
public class CosmeticChatColorPlaceholder extends PAPIPlaceholder<MCCosmeticsPlugin> {

    public CosmeticChatColorPlaceholder(MCCosmeticsPlugin plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer p, String[] args) {
        // An empty fallback makes the placeholder expand to nothing in the surrounding text,
        // rather than showing a word like "None".
        if (p == null || p.getPlayer() == null) return "";
        return CosmeticsPlaceholderUtil.getChatColor(p.getPlayer());
    }
}
