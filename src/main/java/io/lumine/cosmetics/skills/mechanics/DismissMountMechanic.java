/*
 * A skill mechanic that removes the target player's active mount through the plugin's mount
 * manager. The mount manager's boolean result becomes the skill result.
 */
package io.lumine.cosmetics.skills.mechanics;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import org.bukkit.entity.Player;

@MythicMechanic(name = "dismissMount",
        aliases = {"despawnMount", "removeMount"},
        description = "Dismisses the target player's active mount"
)
public class DismissMountMechanic implements ITargetedEntitySkill {

    private final MCCosmeticsPlugin plugin;

    public DismissMountMechanic(MCCosmeticsPlugin plugin, MythicMechanicLoadEvent loader) {
        this.plugin = plugin;
    }

    public SkillResult castAtEntity(SkillMetadata skillMetadata, AbstractEntity abstractEntity) {
        if (!abstractEntity.isPlayer()) {
            return SkillResult.INVALID_TARGET;
        } else {
            Player player = (Player)abstractEntity.getBukkitEntity();
            // The loader config is not read, so this mechanic takes no options. A false result
            // from the mount manager becomes CONDITION_FAILED instead of an error.
            boolean result = this.plugin.getMountManager().despawnMount(player);
            return result ? SkillResult.SUCCESS : SkillResult.CONDITION_FAILED;
        }
    }
}
