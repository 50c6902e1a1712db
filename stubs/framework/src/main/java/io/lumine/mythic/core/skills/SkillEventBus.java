// Stand-in for the framework's builder of skill run data.
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;

/**
 * Makes the data a skill runs with.
 */
public class SkillEventBus {

    public SkillMetadata buildSkillMetadata(SkillTriggers cause, SkillCaster caster, AbstractEntity trigger, AbstractLocation origin, boolean async) {
        return new SkillMetadata(cause, caster, trigger, origin, async);
    }
}
