/*
 * Defines an effect cosmetic that pairs a Mythic skill, parsed from the config's "Skills" list,
 * with a repeat interval read from "Interval". If the skill cannot be parsed, an error is logged
 * and the effect is still built with a null skill, which callers must check.
 */
package io.lumine.cosmetics.types.effects;

import io.lumine.cosmetics.api.cosmetics.ColorableCosmetic;
import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.cosmetics.logging.MCLogger;
import io.lumine.cosmetics.types.AbstractCosmetic;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.bukkit.MythicBukkit;

import java.io.File;
import java.util.List;
import java.util.Optional;

import lombok.Getter;

@Getter
public class Effect extends AbstractCosmetic implements ColorableCosmetic {

    /**
     * Null when skill parsing failed; the manager's clock skips such effects and mannequin
     * previews refuse them.
     */
    private Skill skill ;
    private int interval;

    public Effect(EffectManager manager, Pack pack, MythicConfig config, File file, String key) {
        super(manager, pack, config, file, CosmeticType.type(Effect.class), key);

        List<String> skillConfig = config.getStringList("Skills");
        // Defaults to 0, which the manager's clock treats the same as 1, meaning every clock run.
        interval = config.getInteger("Interval", 0);

        Optional<Skill> maybeSkill = MythicBukkit.inst().getSkillManager().getSkill(file, skillConfig);
        if (maybeSkill.isPresent()) this.skill = maybeSkill.get();
        else MCLogger.error("Failed to parse skill for Effect {0}", getPropertyNode());

    }
}
