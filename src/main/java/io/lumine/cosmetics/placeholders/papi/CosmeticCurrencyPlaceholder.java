/*
 * Resolves the "currency" placeholder for an online player, using the optional first argument to
 * choose among three outputs: the currency name, the formatted amount with its name, or the plain
 * formatted amount.
 */
package io.lumine.cosmetics.placeholders.papi;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.placeholders.CosmeticsPlaceholderUtil;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "currency")
public class CosmeticCurrencyPlaceholder extends PAPIPlaceholder<MCCosmeticsPlugin> {

    public CosmeticCurrencyPlaceholder(MCCosmeticsPlugin plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer p, String[] args) {
        // "0" is the offline fallback even for the "name" form, so an absent player always reads
        // as zero.
        if (p == null || p.getPlayer() == null) return "0";

        if (args.length > 0) {
            // The argument is lowercased, so "Full" and "FULL" both reach the "full" case; any
            // unrecognised word, such as "amount", falls to the default plain amount.
            switch (args[0].toLowerCase()) {
                // The name form falls back to an empty string, unlike the numeric forms, which
                // fall back to "0".
                case "name": return CosmeticsPlaceholderUtil.getCurrencyName(p.getPlayer(), "");
                case "full": return CosmeticsPlaceholderUtil.getFormattedCurrencyWithName(p.getPlayer(), "0");
                default: return CosmeticsPlaceholderUtil.getFormattedCurrency(p.getPlayer(), "0");
            }
        }

        // With no argument the result matches the default branch, so "currency" and "currency_xyz"
        // render the same.
        return CosmeticsPlaceholderUtil.getFormattedCurrency(p.getPlayer(), "0");
    }
}
