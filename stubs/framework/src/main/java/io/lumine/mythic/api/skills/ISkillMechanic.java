// Stand-in for the framework's common type of skill mechanics.
package io.lumine.mythic.api.skills;

/**
 * Anything a skill line can run. Load events take mechanics of this type.
 */
public interface ISkillMechanic {
}
