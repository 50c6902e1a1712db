/*
 * Withdraws the configured amount from the target player's native cosmetic currency. Target,
 * currency-type and profile handling come from the shared base class.
 */
package io.lumine.cosmetics.skills.mechanics;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.players.Profile;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

@MythicMechanic(name = "takeCosmeticCurrency", aliases = {}, description = "Takes cosmetic currency from a player")
public class TakeCosmeticCurrencyMechanic extends AbstractCurrencyMechanic {
    public TakeCosmeticCurrencyMechanic(MCCosmeticsPlugin plugin, MythicMechanicLoadEvent loader) {
        super(plugin, loader);
    }

    @Override
    protected void apply(Profile profile, double amount) {
        // No balance check happens here, so what happens when the balance is smaller than the
        // amount depends on the currency service's withdraw.
        plugin.getCurrencyService().withdraw(profile, amount);
    }
}
