/*
 * A skill mechanic that gives the target player a configured mount cosmetic and spawns it. On each
 * cast it checks the target and the key, finds the cosmetic under the "MOUNT" type, equips it on
 * the player's profile, and then asks the mount manager to summon it. Configuration errors are
 * logged and returned as INVALID_CONFIG.
 */
package io.lumine.cosmetics.skills.mechanics;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.logging.MCLogger;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.mounts.Mount;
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
        name = "summonMount",
        aliases = "spawnMount",
        description = "Equips and summons a mount cosmetic for the target player"
)
public class SummonMountMechanic implements ITargetedEntitySkill {

    private final MCCosmeticsPlugin plugin;

    protected String cosmeticKey;

    public SummonMountMechanic(MCCosmeticsPlugin plugin, MythicMechanicLoadEvent loader) {
        this.plugin = plugin;

        MythicLineConfig mlc = loader.getConfig();

        // The key can be given as "key", "k", "mount" or "id". It is null if none is present, and
        // that is checked at cast time rather than at load time.
        this.cosmeticKey = mlc.getString(new String[]{"key", "k", "mount", "id"}, null);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata skillMetadata, AbstractEntity abstractEntity) {
        if (!abstractEntity.isPlayer()) return SkillResult.INVALID_TARGET;

        // A missing key is reported on every cast, before any profile or cosmetic lookup is done.
        if (this.cosmeticKey == null) {
            MCLogger.error("summonMount mechanic is missing a mount key");
            return SkillResult.INVALID_CONFIG;
        }

        Player player = (Player) abstractEntity.getBukkitEntity();
        Profile profile = plugin.getProfiles().getProfile(player);

        // The type is fixed to "MOUNT", so a key that belongs to another cosmetic type is not
        // found here.
        Optional<Cosmetic> maybeCosmetic = CosmeticUnlocks.findCosmetic(plugin, "MOUNT", this.cosmeticKey);
        if (maybeCosmetic.isEmpty()) {
            MCLogger.error("summonMount mechanic could not find mount with id {0}", this.cosmeticKey);
            return SkillResult.INVALID_CONFIG;
        }

        // The cast relies on a lookup under "MOUNT" returning a Mount instance.
        Mount mount = (Mount) maybeCosmetic.get();
        // The mount is equipped first and then summoned, with the profile and the mount both
        // passed to the summon call.
        profile.equip(mount);
        this.plugin.getMountManager().summonMount(profile, mount);

        return SkillResult.SUCCESS;
    }
}
