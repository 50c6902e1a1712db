// Stand-in for the framework's value kinds of placeholders.
package io.lumine.mythic.core.skills.placeholders.types;

/**
 * The kinds of value a placeholder can give.
 */
public final class GenericPlaceholderTypes {

    private GenericPlaceholderTypes() {}

    /**
     * Marks a placeholder whose value is text and is put in as it is.
     */
    public interface StringPlaceholder {
    }
}
