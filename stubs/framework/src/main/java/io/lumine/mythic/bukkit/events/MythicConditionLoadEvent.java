// Stand-in for the framework's event asking plug-ins for a condition it does not know.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ISkillCondition;

import java.util.Optional;

import lombok.Getter;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired while a condition line is read when its name is not one of the framework's own. A listener
 * that knows the name builds the condition from {@link #getConfig()} and hands it to
 * {@link #register(ISkillCondition)}.
 */
public class MythicConditionLoadEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    @Getter private final String conditionName;
    @Getter private final MythicLineConfig config;
    private ISkillCondition condition;

    public MythicConditionLoadEvent(String conditionName, MythicLineConfig config) {
        this.conditionName = conditionName;
        this.config = config;
    }

    /**
     * Supplies the condition for this line. A later call replaces an earlier one.
     */
    public void register(ISkillCondition condition) {
        this.condition = condition;
    }

    public Optional<ISkillCondition> getRegisteredCondition() {
        return Optional.ofNullable(condition);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
