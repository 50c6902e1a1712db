// Stand-in for the framework's list of things that set a skill off.
package io.lumine.mythic.core.skills;

/**
 * Why a skill runs.
 */
public enum SkillTriggers {
    /** Run on a repeating clock. */
    TIMER,
    /** Run on request, e.g. from the console's cast verb. */
    API
}
