// Stand-in for the framework's common type of `<…>` placeholders.
package io.lumine.mythic.core.skills.placeholders;

/**
 * One placeholder occurrence, built for its name and arguments; gives its text for a context.
 */
public interface Placeholder {

    /**
     * The text to put in place of the placeholder, or null when it has none.
     */
    String resolve(PlaceholderContext ctx);
}
