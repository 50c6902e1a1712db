// Stand-in for the framework's outcome of casting a mechanic.
package io.lumine.mythic.api.skills;

/**
 * What a mechanic reports after a cast.
 */
public enum SkillResult {
    SUCCESS,
    INVALID_TARGET,
    INVALID_CONFIG,
    CONDITION_FAILED,
    /** The mechanic threw; the stand-in's executor reports this, mechanics don't. */
    ERROR
}
