/*
 * A skill mechanic that equips a configured pet cosmetic on the target player's profile. It checks
 * the target and the key, finds the cosmetic under the "PET" type, and equips it. Configuration
 * problems are logged and return INVALID_CONFIG.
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
        name = "summonPet",
        aliases = "spawnPet",
        description = "Equips and summons a pet cosmetic for the target player"
)
public class SummonPetMechanic implements ITargetedEntitySkill {

    private final MCCosmeticsPlugin plugin;

    protected String cosmeticKey;

    public SummonPetMechanic(MCCosmeticsPlugin plugin, MythicMechanicLoadEvent loader) {
        this.plugin = plugin;

        MythicLineConfig mlc = loader.getConfig();

        // The key can be given as "key", "k", "pet" or "id", and it is null when none is set.
        this.cosmeticKey = mlc.getString(new String[]{"key", "k", "pet", "id"}, null);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata skillMetadata, AbstractEntity abstractEntity) {
        if (!abstractEntity.isPlayer()) return SkillResult.INVALID_TARGET;

        // The null key is only detected at cast time, so a bad line still loads and then logs this
        // error on each cast.
        if (this.cosmeticKey == null) {
            MCLogger.error("summonPet mechanic is missing a pet key");
            return SkillResult.INVALID_CONFIG;
        }

        Player player = (Player) abstractEntity.getBukkitEntity();
        Profile profile = plugin.getProfiles().getProfile(player);

        // The lookup is restricted to the "PET" type. An id from another type yields an empty
        // result and the error below.
        Optional<Cosmetic> maybeCosmetic = CosmeticUnlocks.findCosmetic(plugin, "PET", this.cosmeticKey);
        if (maybeCosmetic.isEmpty()) {
            MCLogger.error("summonPet mechanic could not find pet with id {0}", this.cosmeticKey);
            return SkillResult.INVALID_CONFIG;
        }

        // Unlike the mount mechanic, no separate summon call is made here. Equipping on the
        // profile is the only action, and the result is always SUCCESS.
        profile.equip(maybeCosmetic.get());
        return SkillResult.SUCCESS;
    }
}
