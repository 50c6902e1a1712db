/*
 * A Mythic skill condition that passes when the plugin's currency service reports that the target
 * player's profile has the configured amount.
 */
package io.lumine.cosmetics.skills.conditions;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.players.Profile;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.Player;

@MythicCondition(
        name = "hasCosmeticCurrency",
        aliases = {},
        description = "Checks if the player has enough cosmetic currency"
)
public class HasCosmeticCurrencyCondition implements IEntityCondition {
    private final MCCosmeticsPlugin plugin;
    private final double amount;

    public HasCosmeticCurrencyCondition(MCCosmeticsPlugin plugin, MythicConditionLoadEvent loader) {
        this.plugin = plugin;
        // The amount comes from "amount" or "a" and is 0.0 when neither is set.
        this.amount = loader.getConfig().getDouble(new String[]{"amount", "a"}, 0.0D);
    }

    public boolean check(AbstractEntity abstractEntity) {
        // Non-player targets fail here, before any profile lookup.
        if (!abstractEntity.isPlayer()) {
            return false;
        }
        Player player = (Player) abstractEntity.getBukkitEntity();
        Profile profile = plugin.getProfiles().getProfile(player);
        // The whole decision is made by the currency service, which receives the profile as
        // returned by the lookup.
        return plugin.getCurrencyService().has(profile, amount);
    }
}
