// Stand-in for the framework's condition checked against one entity.
package io.lumine.mythic.api.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;

/**
 * A condition that passes or fails for an entity.
 */
public interface IEntityCondition extends ISkillCondition {

    boolean check(AbstractEntity entity);
}
