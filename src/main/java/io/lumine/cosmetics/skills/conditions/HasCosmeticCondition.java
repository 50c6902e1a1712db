/*
 * A Mythic skill condition that passes only when the target is a player with a profile, the
 * cosmetic named by the type and key options is found, and the profile reports having it.
 */
package io.lumine.cosmetics.skills.conditions;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.util.CosmeticUnlocks;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import java.util.Optional;

import org.bukkit.entity.Player;

/**
 * Checks whether the target player has unlocked a specific cosmetic.
 */
@MythicCondition(
        name = "hasCosmetic",
        aliases = {},
        description = "Checks if a player has a cosmetic unlocked"
)
public class HasCosmeticCondition implements IEntityCondition {

    private final MCCosmeticsPlugin plugin;

    protected String cosmeticType;
    protected String cosmeticKey;

    // Options are read once, when the condition is loaded; each accepts several alias names and
    // defaults to null when none is given.
    public HasCosmeticCondition(MCCosmeticsPlugin plugin, MythicConditionLoadEvent loader) {
        this.plugin = plugin;
        var config = loader.getConfig();

        this.cosmeticType = config.getString(new String[]{"type", "t"}, null);
        this.cosmeticKey = config.getString(new String[]{"key", "k", "cosmetic", "c", "id"}, null);
    }

    @Override
    public boolean check(AbstractEntity target) {
        // Both type and key are required here, so leaving either out makes the condition fail for
        // every target, unlike hasCosmeticEquipped where the key is optional.
        if (!target.isPlayer() || cosmeticType == null || cosmeticKey == null) return false;

        Player player = (Player) target.getBukkitEntity();
        Profile profile = plugin.getProfiles().getProfile(player);
        if (profile == null) return false;

        // If no cosmetic matches the type and key, the result is false rather than an error.
        Optional<Cosmetic> maybeCosmetic = CosmeticUnlocks.findCosmetic(plugin, cosmeticType, cosmeticKey);
        return maybeCosmetic.isPresent() && profile.has(maybeCosmetic.get());
    }
}
