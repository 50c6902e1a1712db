// Stand-in for the framework's skill manager: builds skills from lines and finds mechanics and conditions.
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ISkillMechanic;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.conditions.ISkillCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.logging.MythicLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import standin.server.ConsoleVerbs;

/**
 * Builds skills from lines. A line's mechanic is one of the stand-in's own ({@code message},
 * {@code command}) or, for any other name, whatever a listener hands to the
 * {@link MythicMechanicLoadEvent} fired for that line; conditions are asked for the same way with
 * {@link MythicConditionLoadEvent}. Every line gets its own mechanic, built from its attributes.
 * <p>
 * It also serves the console verbs {@code cast <player> <line>} (prints the results, one per
 * target) and {@code check <player> <condition line>} (prints true or false).
 */
public class SkillExecutor {
    @Getter private final SkillEventBus eventBus = new SkillEventBus();

    public SkillExecutor(MythicBukkit mythic) {
        ConsoleVerbs.register("cast", this::castVerb);
        ConsoleVerbs.register("check", this::checkVerb);
    }

    /**
     * A skill of the given lines. Lines whose mechanic or conditions are unknown are logged and
     * left out; empty when no line could be read.
     */
    public Optional<Skill> getSkill(File file, List<String> lines) {
        if (lines == null || lines.isEmpty()) return Optional.empty();
        List<SkillLine> parsed = new ArrayList<>();
        for (String line : lines) {
            SkillLine skillLine = SkillLine.parse(this, line);
            if (skillLine != null) parsed.add(skillLine);
        }
        if (parsed.isEmpty()) {
            MythicLogger.error("No usable skill line in {0}", file == null ? "(no file)" : file.getName());
            return Optional.empty();
        }
        return Optional.of(new LineSkill(file, parsed));
    }

    public SkillCaster getCaster(AbstractEntity entity) {
        return new GenericCaster(entity);
    }

    /**
     * The mechanic a line names: the stand-in's own, else the one a load-event listener registers.
     */
    public Optional<ISkillMechanic> getMechanic(MythicLineConfig config) {
        ISkillMechanic builtin = BuiltinMechanics.create(config);
        if (builtin != null) return Optional.of(builtin);
        MythicMechanicLoadEvent event = new MythicMechanicLoadEvent(config.getKey(), config);
        Bukkit.getPluginManager().callEvent(event);
        return event.getRegisteredMechanic();
    }

    /**
     * The condition a line names, as registered by a load-event listener.
     */
    public Optional<ISkillCondition> getCondition(MythicLineConfig config) {
        MythicConditionLoadEvent event = new MythicConditionLoadEvent(config.getKey(), config);
        Bukkit.getPluginManager().callEvent(event);
        return event.getRegisteredCondition();
    }

    /**
     * Runs one line with the player as caster and trigger; one result per target, empty when the
     * line could not be read.
     */
    public List<SkillResult> cast(Player player, String line) {
        SkillLine skillLine = SkillLine.parse(this, line);
        return skillLine == null ? List.of() : run(player, skillLine);
    }

    private List<SkillResult> run(Player player, SkillLine skillLine) {
        SkillCaster caster = getCaster(BukkitAdapter.adapt(player));
        SkillMetadata data = eventBus.buildSkillMetadata(SkillTriggers.API, caster, caster.getEntity(), caster.getLocation(), false);
        return skillLine.run(data);
    }

    /**
     * Checks one condition line on the player; empty when the condition is unknown.
     */
    public Optional<Boolean> check(Player player, String line) {
        String body = line.trim();
        boolean negate = false;
        while (body.startsWith("?") || body.startsWith("~") || body.startsWith("!")) {
            if (body.startsWith("!")) negate = true;
            body = body.substring(1);
        }
        Optional<ISkillCondition> condition = getCondition(new MythicLineConfig(body));
        if (condition.isEmpty() || !(condition.get() instanceof IEntityCondition entityCondition)) {
            return Optional.empty();
        }
        return Optional.of(entityCondition.check(BukkitAdapter.adapt(player)) != negate);
    }

    private void castVerb(CommandSender sender, String rest) {
        String[] parts = rest.trim().split(" ", 2);
        Player player = Bukkit.getPlayerExact(parts[0]);
        if (player == null || parts.length < 2) {
            sender.sendMessage(player == null ? "No player named " + parts[0] : "Usage: cast <player> <mechanic line>");
            return;
        }
        SkillLine skillLine = SkillLine.parse(this, parts[1]);
        if (skillLine == null) {
            sender.sendMessage("Could not read the line: " + parts[1]);
            return;
        }
        List<SkillResult> results = run(player, skillLine);
        sender.sendMessage(results.isEmpty() ? "NO_TARGETS"
                : results.stream().map(Enum::name).collect(Collectors.joining(" ")));
    }

    private void checkVerb(CommandSender sender, String rest) {
        String[] parts = rest.trim().split(" ", 2);
        Player player = Bukkit.getPlayerExact(parts[0]);
        if (player == null || parts.length < 2) {
            sender.sendMessage(player == null ? "No player named " + parts[0] : "Usage: check <player> <condition line>");
            return;
        }
        Optional<Boolean> result = check(player, parts[1]);
        sender.sendMessage(result.map(String::valueOf).orElse("Unknown condition: " + parts[1]));
    }
}
