/*
 * Replaces the target player's native cosmetic currency balance with the configured amount. The
 * shared base class validates the target and the currency type before apply runs.
 */
package io.lumine.cosmetics.skills.mechanics;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.players.Profile;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

@MythicMechanic(name = "setCosmeticCurrency", aliases = {}, description = "Sets cosmetic currency for a player")
public class SetCosmeticCurrencyMechanic extends AbstractCurrencyMechanic {
    public SetCosmeticCurrencyMechanic(MCCosmeticsPlugin plugin, MythicMechanicLoadEvent loader) {
        super(plugin, loader);
    }

    @Override
    protected void apply(Profile profile, double amount) {
        // Set is absolute, so an unconfigured amount of 0 is written as the new balance.
        plugin.getCurrencyService().set(profile, amount);
    }
}
