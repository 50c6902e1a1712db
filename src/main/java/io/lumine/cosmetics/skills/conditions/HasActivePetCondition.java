package io.lumine.cosmetics.skills.conditions;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.pets.Pet;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import java.util.Optional;

import org.bukkit.entity.Player;

/**
 * Condition to check if the target player has an active pet summoned.
 * 
 * Usage:
 * - hasActivePet
 * - hasActivePet{key=wolf}
 * - Check if any pet is active or a specific pet type
 * 
 * Config options:
 * - key/pet/id: specific pet ID (optional)
 */
@MythicCondition(
    name = "hasActivePet",
    aliases = "hasPet",
    description = "Checks if a player has an active pet summoned"
)
public class HasActivePetCondition implements IEntityCondition {
    
    private final MCCosmeticsPlugin plugin;
    
    protected String cosmeticKey;
    
    public HasActivePetCondition(MCCosmeticsPlugin plugin, MythicConditionLoadEvent loader) {
        this.plugin = plugin;
        var config = loader.getConfig();
        
        // The key is optional, and null means any active pet passes. It can be given as key, k,
        // pet or id.
        this.cosmeticKey = config.getString(new String[]{"key", "k", "pet", "id"}, null);
    }
    
    @Override
    public boolean check(AbstractEntity target) {
        if (!target.isPlayer()) return false;
        
        Player player = (Player) target.getBukkitEntity();
        Profile profile = plugin.getProfiles().getProfile(player);
        if (profile == null) return false;
        
        // Activity comes from the pet manager, but the key match reads the profile's equipped Pet.
        // A keyed check passes only when both agree.
        if (!plugin.getPetManager().hasActivePet(player)) {
            return false;
        }
        
        // If no specific key, just check if any pet is active
        if (cosmeticKey == null) {
            return true;
        }
        
        // Check if the active pet matches the requested key
        Optional<EquippedCosmetic> activePet = profile.getEquipped(Pet.class);
        // The equipped Pet may be absent even with an active pet. Ids are compared ignoring case.
        return activePet.isPresent() && activePet.get().getCosmetic().getId().equalsIgnoreCase(cosmeticKey);
    }
}
