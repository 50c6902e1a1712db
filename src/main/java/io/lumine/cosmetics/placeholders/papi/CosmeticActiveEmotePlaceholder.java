/*
 * Resolves the "active_emote" placeholder to the online player's current emote by handing the live
 * Player to CosmeticsPlaceholderUtil, with "None" as the text whenever no emote or no online
 * player is found.
 */
package io.lumine.cosmetics.placeholders.papi;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.placeholders.CosmeticsPlaceholderUtil;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "active_emote")
public class CosmeticActiveEmotePlaceholder extends PAPIPlaceholder<MCCosmeticsPlugin> {

    public CosmeticActiveEmotePlaceholder(MCCosmeticsPlugin plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer p, String[] args) {
        // OfflinePlayer.getPlayer() is null when the player is not online, so this guard ensures
        // the util only ever receives a live Player.
        if (p == null || p.getPlayer() == null) return "None";
        return CosmeticsPlaceholderUtil.getActiveEmote(p.getPlayer(), "None");
    }
}
