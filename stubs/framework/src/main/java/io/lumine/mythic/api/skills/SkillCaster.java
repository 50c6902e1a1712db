// Stand-in for the framework's caster of a skill.
package io.lumine.mythic.api.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;

/**
 * The entity a skill runs for, and where it stands.
 */
public interface SkillCaster {

    AbstractEntity getEntity();

    AbstractLocation getLocation();
}
