/*
 * A skill mechanic that opens the cosmetics wardrobe for the target player through the plugin's
 * wardrobe manager. If a room id is configured, that room is looked up on every cast and opened.
 * If no id is configured, the wardrobe is opened without naming a room.
 */
package io.lumine.cosmetics.skills.mechanics;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.players.wardrobe.WardrobeRoom;
import io.lumine.cosmetics.logging.MCLogger;
import io.lumine.cosmetics.players.wardrobe.WardrobeExecutor;
import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;

import org.bukkit.entity.Player;

@MythicMechanic(
        name = "openWardrobe",
        aliases = {},
        description = "Opens a wardrobe room for a player"
)
public class OpenWardrobeMechanic implements ITargetedEntitySkill {

    private final MCCosmeticsPlugin plugin;

    protected String wardrobeId;

    public OpenWardrobeMechanic(MCCosmeticsPlugin plugin, MythicMechanicLoadEvent loader) {
        this.plugin = plugin;

        MythicLineConfig mlc = loader.getConfig();

        // Any of the five option names sets the room id. It stays null when none of them is given,
        // and null selects the roomless open call below.
        this.wardrobeId = mlc.getString(new String[]{"room","r","id","wardrobe","w"}, null);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata skillMetadata, AbstractEntity abstractEntity) {
        if (!abstractEntity.isPlayer()) return SkillResult.INVALID_TARGET;

        Player player = (Player) abstractEntity.getBukkitEntity();

        WardrobeExecutor wardrobe = plugin.getWardrobeManager();
        if (this.wardrobeId != null) {
            WardrobeRoom wr = wardrobe.getRoom(this.wardrobeId);
            // The room is resolved on each cast rather than at load time, so a missing room logs
            // an error and returns INVALID_CONFIG every time the skill runs.
            if (wr == null) {
                MCLogger.error("openWardrobeMechanic could not find wardrobe room '{0}'", this.wardrobeId);
                return SkillResult.INVALID_CONFIG;
            }
            wardrobe.openWardrobe(player, wr);
        } else {
            wardrobe.openWardrobe(player);
        }
        return SkillResult.SUCCESS;
    }
}
