// Stand-in for the Minecraft server's tooltip display component: which components a tooltip hides.
package net.minecraft.world.item.component;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.SequencedSet;

import net.minecraft.core.component.DataComponentType;

/**
 * Whether the whole tooltip is hidden, and the component types whose tooltip lines are hidden.
 */
public record TooltipDisplay(boolean hideTooltip, SequencedSet<DataComponentType<?>> hiddenComponents) {

    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false, new LinkedHashSet<>());

    public TooltipDisplay {
        hiddenComponents = Collections.unmodifiableSequencedSet(new LinkedHashSet<>(hiddenComponents));
    }

    /**
     * Returns a copy with the type added to, or removed from, the hidden set.
     */
    public TooltipDisplay withHidden(DataComponentType<?> type, boolean hidden) {
        LinkedHashSet<DataComponentType<?>> components = new LinkedHashSet<>(hiddenComponents);
        if (hidden) {
            components.add(type);
        } else {
            components.remove(type);
        }
        return new TooltipDisplay(hideTooltip, components);
    }
}
