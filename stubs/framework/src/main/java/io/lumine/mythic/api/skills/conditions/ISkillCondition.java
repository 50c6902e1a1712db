// Stand-in for the framework's common type of skill conditions.
package io.lumine.mythic.api.skills.conditions;

/**
 * Anything a condition line can check. Load events take conditions of this type.
 */
public interface ISkillCondition {
}
