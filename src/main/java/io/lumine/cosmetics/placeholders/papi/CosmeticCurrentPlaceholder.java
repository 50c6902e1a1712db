/*
 * Resolves the "current" placeholder to the id of the cosmetic the online player currently has for
 * the key given in the first argument, returning "NONE" when the player is offline or the argument
 * is missing.
 */
package io.lumine.cosmetics.placeholders.papi;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.placeholders.CosmeticsPlaceholderUtil;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "current")
public class CosmeticCurrentPlaceholder extends PAPIPlaceholder<MCCosmeticsPlugin> {

    public CosmeticCurrentPlaceholder(MCCosmeticsPlugin plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer p, String[] args) {
        // The length check must precede the read of args[0]; without it, a bare "current" request
        // would throw ArrayIndexOutOfBoundsException.
        if (p == null || p.getPlayer() == null || args.length < 1) return "NONE";
        return CosmeticsPlaceholderUtil.getCurrentCosmeticId(p.getPlayer(), args[0], "NONE");
    }
}
