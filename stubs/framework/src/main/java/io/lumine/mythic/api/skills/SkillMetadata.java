// Stand-in for the framework's data of one skill run (caster, trigger, origin, cause).
package io.lumine.mythic.api.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;

import lombok.Getter;

/**
 * Who runs a skill, what set it off, where it starts and why.
 */
@Getter
public class SkillMetadata {
    private final SkillTriggers cause;
    private final SkillCaster caster;
    private final AbstractEntity trigger;
    private final AbstractLocation origin;
    private final boolean async;

    public SkillMetadata(SkillTriggers cause, SkillCaster caster, AbstractEntity trigger, AbstractLocation origin, boolean async) {
        this.cause = cause;
        this.caster = caster;
        this.trigger = trigger;
        this.origin = origin;
        this.async = async;
    }

    /**
     * The placeholder scopes of this run, with the given entity as the target.
     */
    public PlaceholderContext toPlaceholderContext(AbstractEntity target) {
        return new PlaceholderContext(caster == null ? null : caster.getEntity(), target, trigger);
    }
}
