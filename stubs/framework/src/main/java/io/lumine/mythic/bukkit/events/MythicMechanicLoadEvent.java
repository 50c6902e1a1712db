// Stand-in for the framework's event asking plug-ins for a mechanic it does not know.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ISkillMechanic;

import java.util.Optional;

import lombok.Getter;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired while a skill line is read when its mechanic name is not one of the framework's own. A
 * listener that knows the name builds the mechanic from {@link #getConfig()} and hands it to
 * {@link #register(ISkillMechanic)}; the line then runs it.
 */
public class MythicMechanicLoadEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    @Getter private final String mechanicName;
    @Getter private final MythicLineConfig config;
    private ISkillMechanic mechanic;

    public MythicMechanicLoadEvent(String mechanicName, MythicLineConfig config) {
        this.mechanicName = mechanicName;
        this.config = config;
    }

    /**
     * Supplies the mechanic for this line. A later call replaces an earlier one.
     */
    public void register(ISkillMechanic mechanic) {
        this.mechanic = mechanic;
    }

    public Optional<ISkillMechanic> getRegisteredMechanic() {
        return Optional.ofNullable(mechanic);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
