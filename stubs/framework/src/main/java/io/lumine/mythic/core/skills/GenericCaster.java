// Stand-in for the framework's caster made from any entity.
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.SkillCaster;

/**
 * An entity that casts skills; its location is read when asked.
 */
public class GenericCaster implements SkillCaster {
    private final AbstractEntity entity;

    public GenericCaster(AbstractEntity entity) {
        this.entity = entity;
    }

    @Override
    public AbstractEntity getEntity() {
        return entity;
    }

    @Override
    public AbstractLocation getLocation() {
        return entity.getLocation();
    }
}
