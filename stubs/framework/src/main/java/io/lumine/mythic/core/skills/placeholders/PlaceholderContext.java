// Stand-in for the framework's scopes a `<…>` placeholder is filled against.
package io.lumine.mythic.core.skills.placeholders;

import io.lumine.mythic.api.adapters.AbstractEntity;

import java.util.Locale;

import lombok.Getter;

/**
 * The entities a placeholder may speak of: the caster, the target and the trigger. Any may be null.
 */
@Getter
public class PlaceholderContext {
    private final AbstractEntity caster;
    private final AbstractEntity target;
    private final AbstractEntity trigger;

    public PlaceholderContext(AbstractEntity caster, AbstractEntity target, AbstractEntity trigger) {
        this.caster = caster;
        this.target = target;
        this.trigger = trigger;
    }

    /**
     * The entity of a scope name ({@code caster}, {@code target} or {@code trigger}); null for any
     * other name.
     */
    public AbstractEntity getEntity(String scope) {
        if (scope == null) return null;
        return switch (scope.toLowerCase(Locale.ROOT)) {
            case "caster" -> caster;
            case "target" -> target;
            case "trigger" -> trigger;
            default -> null;
        };
    }
}
