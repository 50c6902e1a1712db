// Stand-in for one line of a framework skill: mechanic, targeter, inline conditions, chance.
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ISkillMechanic;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.conditions.ISkillCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * A line such as {@code message{m="hi"} @PIR{r=10} ?hasCosmetic{t=HAT;k=crown} 0.5}: the mechanic,
 * then in any order a targeter ({@code @self}/{@code @caster} - the default -, {@code @trigger},
 * {@code @PIR{r=..}}/{@code @PlayersInRadius{r=..}}, {@code @EIR{r=..}}/{@code @EntitiesInRadius{r=..}}:
 * every entity but the caster), inline conditions checked on each target
 * ({@code ?name{..}}, {@code ?!name{..}} negated), a trigger ({@code ~onX}, ignored) and a chance.
 */
public class SkillLine {
    @Getter private final String line;
    private final ISkillMechanic mechanic;
    private final MythicLineConfig targeter;
    private final List<InlineCondition> conditions;
    private final double chance;

    private SkillLine(String line, ISkillMechanic mechanic, MythicLineConfig targeter, List<InlineCondition> conditions, double chance) {
        this.line = line;
        this.mechanic = mechanic;
        this.targeter = targeter;
        this.conditions = conditions;
        this.chance = chance;
    }

    /**
     * Reads a line; null (after logging why) when its mechanic or a condition is unknown.
     */
    static SkillLine parse(SkillExecutor executor, String raw) {
        String line = raw == null ? "" : raw.trim();
        if (line.startsWith("- ")) line = line.substring(2).trim();
        List<String> tokens = MythicLineConfig.splitTopLevel(line, ' ');
        if (tokens.isEmpty()) return null;
        MythicLineConfig mechanicConfig = new MythicLineConfig(tokens.get(0));
        ISkillMechanic mechanic = executor.getMechanic(mechanicConfig).orElse(null);
        if (mechanic == null) {
            MythicLogger.error("Unknown mechanic '{0}' in skill line: {1}", mechanicConfig.getKey(), line);
            return null;
        }
        MythicLineConfig targeter = null;
        List<InlineCondition> conditions = new ArrayList<>();
        double chance = 1.0;
        for (String token : tokens.subList(1, tokens.size())) {
            if (token.startsWith("@")) {
                targeter = new MythicLineConfig(token.substring(1));
            } else if (token.startsWith("?")) {
                String body = token.substring(1);
                boolean negate = false;
                while (body.startsWith("~") || body.startsWith("!")) {
                    if (body.startsWith("!")) negate = true;
                    body = body.substring(1);
                }
                MythicLineConfig conditionConfig = new MythicLineConfig(body);
                ISkillCondition condition = executor.getCondition(conditionConfig).orElse(null);
                if (condition == null) {
                    MythicLogger.error("Unknown condition '{0}' in skill line: {1}", conditionConfig.getKey(), line);
                    return null;
                }
                conditions.add(new InlineCondition(condition, negate));
            } else if (!token.startsWith("~")) {
                try {
                    chance = Double.parseDouble(token);
                } catch (NumberFormatException ex) {
                    MythicLogger.error("Unreadable part '{0}' in skill line: {1}", token, line);
                }
            }
        }
        return new SkillLine(line, mechanic, targeter, conditions, chance);
    }

    /**
     * Casts the line at each target; one result per target (none when the chance roll fails).
     */
    public List<SkillResult> run(SkillMetadata data) {
        List<SkillResult> results = new ArrayList<>();
        if (chance < 1.0 && ThreadLocalRandom.current().nextDouble() >= chance) {
            return results;
        }
        for (AbstractEntity target : targets(data)) {
            results.add(castAt(data, target));
        }
        return results;
    }

    private SkillResult castAt(SkillMetadata data, AbstractEntity target) {
        for (InlineCondition condition : conditions) {
            // A condition that is not an entity condition is skipped and counts as passed in this
            // stub, whereas the framework also checks location conditions.
            if (!(condition.condition() instanceof IEntityCondition entityCondition)) continue;
            boolean passed;
            try {
                passed = entityCondition.check(target);
            } catch (RuntimeException ex) {
                MythicLogger.error("Condition failed with an error in skill line {0}: {1}", line, ex);
                return SkillResult.ERROR;
            }
            if (passed == condition.negate()) return SkillResult.CONDITION_FAILED;
        }
        // Only entity-targeted mechanics run here. A mechanic that takes no target or a location
        // target returns INVALID_CONFIG here instead of running as it would in the framework.
        if (!(mechanic instanceof ITargetedEntitySkill targeted)) {
            return SkillResult.INVALID_CONFIG;
        }
        try {
            SkillResult result = targeted.castAtEntity(data, target);
            return result == null ? SkillResult.SUCCESS : result;
        } catch (RuntimeException ex) {
            MythicLogger.error("Mechanic failed with an error in skill line {0}: {1}", line, ex);
            ex.printStackTrace();
            return SkillResult.ERROR;
        }
    }

    private List<AbstractEntity> targets(SkillMetadata data) {
        AbstractEntity caster = data.getCaster() == null ? null : data.getCaster().getEntity();
        String name = targeter == null ? "self" : targeter.getKey().toLowerCase(Locale.ROOT);
        List<AbstractEntity> targets = new ArrayList<>();
        switch (name) {
            case "trigger", "target" -> {
                if (data.getTrigger() != null) targets.add(data.getTrigger());
            }
            case "pir", "playersinradius" -> {
                double radius = targeter.getDouble(new String[]{"radius", "r"}, 5.0);
                AbstractLocation origin = data.getOrigin() != null ? data.getOrigin()
                        : caster == null ? null : caster.getLocation();
                if (origin == null || origin.getWorld() == null) break;
                Location center = BukkitAdapter.adapt(origin);
                for (Player player : origin.getWorld().getPlayers()) {
                    if (player.getLocation().distanceSquared(center) <= radius * radius) {
                        targets.add(BukkitAdapter.adapt(player));
                    }
                }
            }
            case "eir", "entitiesinradius" -> {
                double radius = targeter.getDouble(new String[]{"radius", "r"}, 5.0);
                AbstractLocation origin = data.getOrigin() != null ? data.getOrigin()
                        : caster == null ? null : caster.getLocation();
                if (origin == null || origin.getWorld() == null) break;
                Location center = BukkitAdapter.adapt(origin);
                for (Entity entity : center.getWorld().getNearbyEntities(center, radius, radius, radius)) {
                    if (caster == null || entity != caster.getBukkitEntity()) targets.add(BukkitAdapter.adapt(entity));
                }
            }
            default -> {
                if (caster != null) targets.add(caster);
            }
        }
        return targets;
    }

    private record InlineCondition(ISkillCondition condition, boolean negate) {
    }
}
