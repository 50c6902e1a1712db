// Stand-in for the framework's one dotted part of a placeholder.
package io.lumine.mythic.core.skills.placeholders.segments.types;

/**
 * One part between dots in a placeholder, e.g. {@code full} in {@code <caster.cosmetic.currency.full>}.
 */
public record GenericPlaceholderSegment(String key) {
}
