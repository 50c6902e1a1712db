/*
 * A skill mechanic that unlocks one configured cosmetic for the target player. Both a type and a
 * key must be set. On each cast it finds the cosmetic by type and key and hands it to the shared
 * unlock helper together with the player's profile. Missing or unknown configuration is logged and
 * returns INVALID_CONFIG.
 */
package io.lumine.cosmetics.skills.mechanics;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.logging.MCLogger;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.util.CosmeticUnlocks;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import java.util.Optional;

import org.bukkit.entity.Player;

@MythicMechanic(
        name = "unlockCosmetic",
        aliases = {},
        description = "Unlocks a specific cosmetic for a player"
)
public class UnlockCosmeticMechanic implements ITargetedEntitySkill {

    private final MCCosmeticsPlugin plugin;

    protected String cosmeticType;
    protected String cosmeticKey;

    public UnlockCosmeticMechanic(MCCosmeticsPlugin plugin, MythicMechanicLoadEvent loader) {
        this.plugin = plugin;

        MythicLineConfig mlc = loader.getConfig();

        // Both values default to null. Unlike the effect mechanic, no type is assumed, so the line
        // must name one.
        this.cosmeticType = mlc.getString(new String[]{"type", "t"}, null);
        this.cosmeticKey = mlc.getString(new String[]{"key", "k", "cosmetic", "c", "id"}, null);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata skillMetadata, AbstractEntity abstractEntity) {
        if (!abstractEntity.isPlayer()) return SkillResult.INVALID_TARGET;

        // A missing type or key fails before the profile is fetched, and one shared message covers
        // both cases.
        if (this.cosmeticType == null || this.cosmeticKey == null) {
            MCLogger.error("unlockCosmeticMechanic is missing a cosmetic type or cosmetic key");
            return SkillResult.INVALID_CONFIG;
        }

        Player player = (Player) abstractEntity.getBukkitEntity();
        Profile profile = plugin.getProfiles().getProfile(player);

        // The type string is passed through as written, for example "HAT" or "PET", and it picks
        // the cosmetic group that the key is searched in.
        Optional<Cosmetic> maybeCosmetic = CosmeticUnlocks.findCosmetic(plugin, this.cosmeticType, this.cosmeticKey);
        if (maybeCosmetic.isEmpty()) {
            MCLogger.error("unlockCosmeticMechanic could not find cosmetic type {0} with id {1}", this.cosmeticType, this.cosmeticKey);
            return SkillResult.INVALID_CONFIG;
        }

        // Unlocking goes through the shared helper rather than editing the profile here. This
        // mechanic does not equip the cosmetic.
        CosmeticUnlocks.unlock(plugin, profile, maybeCosmetic.get());
        return SkillResult.SUCCESS;
    }
}
