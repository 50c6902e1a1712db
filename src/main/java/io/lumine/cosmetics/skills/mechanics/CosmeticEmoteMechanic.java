/*
 * A skill mechanic that makes the target player perform a named emote cosmetic. It looks up the
 * emote by key through the emote manager, equips it on the player's profile, and then asks that
 * emote's manager to start playing it.
 */
package io.lumine.cosmetics.skills.mechanics;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.emotes.Emote;
import io.lumine.cosmetics.types.emotes.EmoteManager;
import io.lumine.cosmetics.types.emotes.EmoteStartResult;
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
        name = "cosmeticEmote",
        aliases = {},
        description = "Uses an emote"
)
public class CosmeticEmoteMechanic implements ITargetedEntitySkill {

    protected String emote;

    public CosmeticEmoteMechanic(MCCosmeticsPlugin plugin, MythicMechanicLoadEvent loader) {
        MythicLineConfig mlc = loader.getConfig();

        // The key is stored as written, with null when the line has no "emote" option, and it is
        // only resolved when the mechanic is cast.
        emote = mlc.getString(new String[]{"emote"}, null);
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata skillMetadata, AbstractEntity abstractEntity) {
        if (!abstractEntity.isPlayer()) return SkillResult.INVALID_TARGET;
        Player player = (Player) abstractEntity.getBukkitEntity();

        Profile profile = MCCosmeticsPlugin.inst().getProfiles().getProfile(player);
        Optional<Emote> cos = MCCosmeticsPlugin.inst().getEmoteManager().getCosmetic(emote);
        // An unknown emote key is reported as a configuration problem, and nothing is equipped in
        // that case.
        if (cos.isEmpty()) return SkillResult.INVALID_CONFIG;
        // The emote is equipped before the play attempt and is not unequipped when the attempt
        // fails, so a CONDITION_FAILED result can still leave it equipped.
        profile.equip(cos.get());
        EmoteStartResult result = ((EmoteManager) cos.get().getManager()).tryPlayEmote(profile);
        return result.isSuccess() ? SkillResult.SUCCESS : SkillResult.CONDITION_FAILED;
    }
}
