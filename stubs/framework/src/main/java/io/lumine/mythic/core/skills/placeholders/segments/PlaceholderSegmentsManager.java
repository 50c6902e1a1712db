// Stand-in for the framework's split-up parts of a placeholder occurrence.
package io.lumine.mythic.core.skills.placeholders.segments;

import io.lumine.mythic.core.skills.placeholders.segments.types.GenericPlaceholderSegment;

import java.util.List;

import lombok.Getter;

/**
 * The parts of one placeholder occurrence: its registered name, and the parts written after it.
 */
public class PlaceholderSegmentsManager {
    @Getter private final String name;
    @Getter private final List<GenericPlaceholderSegment> extraArgs;

    public PlaceholderSegmentsManager(String name, List<GenericPlaceholderSegment> extraArgs) {
        this.name = name;
        this.extraArgs = List.copyOf(extraArgs);
    }
}
