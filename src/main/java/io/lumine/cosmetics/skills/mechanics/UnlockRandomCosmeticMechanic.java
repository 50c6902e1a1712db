/*
 * Skill mechanic that, when cast at a player, picks one of that player's still-locked cosmetics of
 * a configured type and unlocks it on their profile. CosmeticUnlocks does both the choosing and
 * the unlocking. Non-player targets return INVALID_TARGET. A missing type, or no locked cosmetic
 * left, logs an error and returns INVALID_CONFIG.
 */
package io.lumine.cosmetics.skills.mechanics;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.logging.MCLogger;
import io.lumine.cosmetics.util.CosmeticUnlocks;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import org.bukkit.entity.Player;

@MythicMechanic(
        name = "unlockRandomCosmetic",
        aliases = { },
        description = "Unlocks a random cosmetic for a player based on rarity weights"
)
public class UnlockRandomCosmeticMechanic implements ITargetedEntitySkill {

    private final MCCosmeticsPlugin plugin;

    protected String cosmeticType;

    public UnlockRandomCosmeticMechanic(MCCosmeticsPlugin plugin, MythicMechanicLoadEvent loader) {
        this.plugin = plugin;
        // The type is read from "type" or its alias "t". It stays null when both are absent, so a
        // bad config does not stop loading and is reported at cast time instead.
        this.cosmeticType = loader.getConfig().getString(new String[] { "type", "t" }, null);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata skillMetadata, AbstractEntity abstractEntity) {
        if (!abstractEntity.isPlayer()) {
            return SkillResult.INVALID_TARGET;
        }
        // This check runs after the target check, so casting at a non-player reports
        // INVALID_TARGET even when the type is missing.
        if (cosmeticType == null) {
            MCLogger.error("unlockRandomCosmeticMechanic is missing a cosmetic type");
            return SkillResult.INVALID_CONFIG;
        }

        // The cast relies on the isPlayer check above.
        var player = (Player) abstractEntity.getBukkitEntity();
        var profile = plugin.getProfiles().getProfile(player);
        var maybeCosmetic = CosmeticUnlocks.pickRandomLockedCosmetic(plugin, profile, cosmeticType);
        // This is also reached when the player already owns every cosmetic of the type.
        if (maybeCosmetic.isEmpty()) {
            MCLogger.error("unlockRandomCosmeticMechanic found no locked cosmetics for type {0}", cosmeticType);
            return SkillResult.INVALID_CONFIG;
        }

        CosmeticUnlocks.unlock(plugin, profile, maybeCosmetic.get());
        return SkillResult.SUCCESS;
    }
}
