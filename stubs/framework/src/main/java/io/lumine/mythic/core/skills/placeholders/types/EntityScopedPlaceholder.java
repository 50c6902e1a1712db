// Stand-in for the framework's placeholder that speaks of one scoped entity (caster, target or trigger).
package io.lumine.mythic.core.skills.placeholders.types;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.placeholders.Placeholder;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.PlaceholderSegmentsManager;

import lombok.Getter;

/**
 * A placeholder written as {@code <scope.name[.args]>}. Subclasses read the scoped entity through
 * {@link #getEntity} and give their value from {@link #applyToScope(PlaceholderContext)}.
 */
public abstract class EntityScopedPlaceholder<T> implements Placeholder {

    /** Reads the scoped entity (null when the context has none) from a context. */
    protected final EntityGetter getEntity;

    @Getter private final PlaceholderSegmentsManager placeholderSegmentsManager;

    protected EntityScopedPlaceholder(EntityScopedPlaceholderArguments arguments) {
        String scope = arguments.getScope();
        this.getEntity = ctx -> ctx == null ? null : ctx.getEntity(scope);
        this.placeholderSegmentsManager = arguments.getSegments();
    }

    public abstract T applyToScope(PlaceholderContext ctx);

    @Override
    public String resolve(PlaceholderContext ctx) {
        T value = applyToScope(ctx);
        return value == null ? null : value.toString();
    }

    /**
     * Gives the scoped entity of a context.
     */
    @FunctionalInterface
    public interface EntityGetter {
        AbstractEntity get(PlaceholderContext ctx);
    }

    /**
     * What an entity-scoped placeholder is built from: the scope name and the occurrence's parts.
     */
    @Getter
    public static class EntityScopedPlaceholderArguments {
        private final String scope;
        private final PlaceholderSegmentsManager segments;

        public EntityScopedPlaceholderArguments(String scope, PlaceholderSegmentsManager segments) {
            this.scope = scope;
            this.segments = segments;
        }
    }
}
