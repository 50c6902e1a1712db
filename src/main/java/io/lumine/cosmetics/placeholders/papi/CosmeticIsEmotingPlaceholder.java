/*
 * Resolves the "is_emoting" placeholder to "true" or "false" depending on whether the online
 * player is emoting.
 */
package io.lumine.cosmetics.placeholders.papi;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.placeholders.CosmeticsPlaceholderUtil;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "is_emoting")
public class CosmeticIsEmotingPlaceholder extends PAPIPlaceholder<MCCosmeticsPlugin> {

    public CosmeticIsEmotingPlaceholder(MCCosmeticsPlugin plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer p, String[] args) {
        if (p == null || p.getPlayer() == null) return "false";
        // String.valueOf turns the boolean into "true" or "false", matching the literal "false"
        // used for an offline player.
        return String.valueOf(CosmeticsPlaceholderUtil.isEmoting(p.getPlayer()));
    }
}
