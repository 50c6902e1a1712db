/*
 * A Mythic skill condition that passes when the target player has a cosmetic of the configured
 * type equipped and, if a key is set, that cosmetic's id matches the key ignoring case.
 */
package io.lumine.cosmetics.skills.conditions;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.cosmetics.players.Profile;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import java.util.Optional;

import org.bukkit.entity.Player;

/**
 * Checks whether the target player has a specific cosmetic equipped.
 */
@MythicCondition(
        name = "hasCosmeticEquipped",
        aliases = {},
        description = "Checks if a player has a specific cosmetic equipped"
)
public class HasCosmeticEquippedCondition implements IEntityCondition {

    private final MCCosmeticsPlugin plugin;

    protected String cosmeticType;
    protected String cosmeticKey;

    public HasCosmeticEquippedCondition(MCCosmeticsPlugin plugin, MythicConditionLoadEvent loader) {
        this.plugin = plugin;
        var config = loader.getConfig();

        // The type is required for the check; the key may be left unset to mean any cosmetic of
        // that type.
        this.cosmeticType = config.getString(new String[]{"type", "t"}, null);
        this.cosmeticKey = config.getString(new String[]{"key", "k", "cosmetic", "c", "id"}, null);
    }

    @Override
    public boolean check(AbstractEntity target) {
        // Without a type there is no cosmetic class to look up, so the condition fails.
        if (!target.isPlayer() || cosmeticType == null) return false;

        Player player = (Player) target.getBukkitEntity();
        Profile profile = plugin.getProfiles().getProfile(player);
        if (profile == null) return false;

        // The type option is turned into a cosmetic class; a type name that yields null makes the
        // condition fail instead of throwing.
        Class<? extends Cosmetic> cosmeticClass = CosmeticType.get(cosmeticType);
        if (cosmeticClass == null) return false;

        // The profile is asked for what is equipped for that class; if it holds nothing, the
        // condition fails whether or not a key was given.
        Optional<EquippedCosmetic> equipped = profile.getEquipped(cosmeticClass);
        if (equipped.isEmpty()) return false;

        // If no specific key, just check if any cosmetic of this type is equipped
        if (cosmeticKey == null) {
            return true;
        }

        // The comparison ignores case, so key "TopHat" matches an equipped cosmetic whose id is
        // "tophat".
        return equipped.get().getCosmetic().getId().equalsIgnoreCase(cosmeticKey);
    }
}
