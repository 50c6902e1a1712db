// Stand-in for the framework's mechanic that acts on each targeted entity.
package io.lumine.mythic.api.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;

/**
 * A mechanic cast once for every entity the line's targeter picks.
 */
public interface ITargetedEntitySkill extends ISkillMechanic {

    SkillResult castAtEntity(SkillMetadata data, AbstractEntity target);
}
