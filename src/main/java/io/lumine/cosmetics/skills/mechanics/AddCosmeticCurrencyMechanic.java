/*
 * Adds the configured amount to the target player's native cosmetic currency. The shared base
 * class handles the target, currency-type and profile checks before this class's apply runs.
 */
package io.lumine.cosmetics.skills.mechanics;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.players.Profile;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

@MythicMechanic(name = "addCosmeticCurrency", aliases = {}, description = "Adds cosmetic currency to a player")
public class AddCosmeticCurrencyMechanic extends AbstractCurrencyMechanic {
    public AddCosmeticCurrencyMechanic(MCCosmeticsPlugin plugin, MythicMechanicLoadEvent loader) {
        super(plugin, loader);
    }

    @Override
    protected void apply(Profile profile, double amount) {
        // Deposit is the additive operation, so casting this repeatedly grows the balance once per
        // cast.
        plugin.getCurrencyService().deposit(profile, amount);
    }
}
