/*
 * Resolves the "is_equipped" placeholder to "true" or "false" by checking the id given as the
 * first argument against the online player's equipped cosmetics.
 */
package io.lumine.cosmetics.placeholders.papi;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.placeholders.CosmeticsPlaceholderUtil;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "is_equipped")
public class CosmeticIsEquippedPlaceholder extends PAPIPlaceholder<MCCosmeticsPlugin> {

    public CosmeticIsEquippedPlaceholder(MCCosmeticsPlugin plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer p, String[] args) {
        // A missing argument or an offline player reads as "false", and checking the length first
        // keeps args[0] from being read on an empty array.
        if (p == null || p.getPlayer() == null || args.length < 1) return "false";
        return String.valueOf(CosmeticsPlaceholderUtil.isEquipped(p.getPlayer(), args[0]));
    }
}
