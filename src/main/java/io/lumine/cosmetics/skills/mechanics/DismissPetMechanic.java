/*
 * A skill mechanic that removes the target player's equipped pet cosmetic by unequipping the Pet
 * slot on their profile. Non-player targets are rejected, and the cast reports failure when no pet
 * is equipped.
 */
package io.lumine.cosmetics.skills.mechanics;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.pets.Pet;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import org.bukkit.entity.Player;

@MythicMechanic(
        name = "dismissPet",
        aliases = {"despawnPet", "removePet"},
        description = "Dismisses the target player's active pet"
)
public class DismissPetMechanic implements ITargetedEntitySkill {

    private final MCCosmeticsPlugin plugin;

    public DismissPetMechanic(MCCosmeticsPlugin plugin, MythicMechanicLoadEvent loader) {
        this.plugin = plugin;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata skillMetadata, AbstractEntity abstractEntity) {
        if (!abstractEntity.isPlayer()) return SkillResult.INVALID_TARGET;
        Player player = (Player) abstractEntity.getBukkitEntity();
        Profile profile = plugin.getProfiles().getProfile(player);
        // Checking the slot first lets a cast on a player without a pet return CONDITION_FAILED
        // instead of SUCCESS. Unequip is only called when there is something to remove.
        if (profile.getEquipped(Pet.class).isPresent()) {
            profile.unequip(Pet.class);
            return SkillResult.SUCCESS;
        } else {
            return SkillResult.CONDITION_FAILED;
        }
    }
}
