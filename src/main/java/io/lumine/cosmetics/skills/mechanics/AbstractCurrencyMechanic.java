/*
 * Skill mechanics that change a player's cosmetic currency share this base, which reads one amount
 * from the mechanic line when it loads. When cast, it checks that the target is a player and that
 * the currency service's type is NATIVE, looks up the player's profile, and passes the stored
 * amount to the subclass's apply. Subclasses only decide which currency-service operation receives
 * that amount.
 */
package io.lumine.cosmetics.skills.mechanics;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.currency.CurrencyType;
import io.lumine.cosmetics.players.Profile;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;

import org.bukkit.entity.Player;

public abstract class AbstractCurrencyMechanic implements ITargetedEntitySkill {
    protected final MCCosmeticsPlugin plugin;

    protected final double amount;

    protected AbstractCurrencyMechanic(MCCosmeticsPlugin plugin, MythicMechanicLoadEvent loader) {
        this.plugin = plugin;
        // The amount can be written as "amount" or "a", and falls back to 0 when neither is given.
        this.amount = loader.getConfig().getDouble(new String[]{"amount", "a"}, 0D);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata skillMetadata, AbstractEntity abstractEntity) {
        if (!abstractEntity.isPlayer()) return SkillResult.INVALID_TARGET;
        if (this.plugin.getCurrencyService().getType() != CurrencyType.NATIVE) {
            return SkillResult.SUCCESS; // noop: only the native currency is changed here
        }
        Player player = (Player) abstractEntity.getBukkitEntity();
        Profile profile = plugin.getProfiles().getProfile(player);
        // The configured amount is passed on as read, with no sign or range check in this class.
        apply(profile, this.amount);
        return SkillResult.SUCCESS;
    }

    protected abstract void apply(Profile profile, double amount);
}
