// Stand-in for the framework's skill made of mechanic lines.
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Runs its lines in order, each with the same run data.
 */
public class LineSkill implements Skill {
    @Getter private final File file;
    @Getter private final List<SkillLine> lines;

    public LineSkill(File file, List<SkillLine> lines) {
        this.file = file;
        this.lines = List.copyOf(lines);
    }

    @Override
    public void execute(SkillMetadata data) {
        run(data);
    }

    /**
     * Runs every line and gives all results, in order.
     */
    public List<SkillResult> run(SkillMetadata data) {
        List<SkillResult> results = new ArrayList<>();
        for (SkillLine line : lines) {
            results.addAll(line.run(data));
        }
        return results;
    }
}
