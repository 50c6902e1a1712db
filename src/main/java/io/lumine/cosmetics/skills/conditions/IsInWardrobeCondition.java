/*
 * A Mythic skill condition that passes when the plugin's wardrobe manager reports the target
 * player as in a wardrobe; it reads no options and does no profile lookup.
 */
package io.lumine.cosmetics.skills.conditions;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicCondition;

import org.bukkit.entity.Player;

/**
 * Checks whether the target player is currently in a wardrobe.
 */
@MythicCondition(
        name = "isInWardrobe",
        aliases = {},
        description = "Checks if a player is currently in a wardrobe"
)
public class IsInWardrobeCondition implements IEntityCondition {

    private final MCCosmeticsPlugin plugin;

    public IsInWardrobeCondition(MCCosmeticsPlugin plugin, MythicConditionLoadEvent loader) {
        this.plugin = plugin;
    }

    @Override
    public boolean check(AbstractEntity target) {
        // Non-player targets always fail before the wardrobe manager is asked.
        if (!target.isPlayer()) return false;

        Player player = (Player) target.getBukkitEntity();
        return plugin.getWardrobeManager().isInWardrobe(player);
    }
}
