// Stand-in for the framework's runnable skill (a list of mechanic lines).
package io.lumine.mythic.api.skills;

/**
 * A skill built from lines; running it casts each line's mechanic.
 */
public interface Skill {

    void execute(SkillMetadata data);
}
