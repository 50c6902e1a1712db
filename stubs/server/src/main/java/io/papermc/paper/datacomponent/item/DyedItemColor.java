// Stand-in for the Paper API: the dye colour of leather items.
package io.papermc.paper.datacomponent.item;

import org.bukkit.Color;

public interface DyedItemColor {

    Color color();

    static DyedItemColor dyedItemColor(Color color) {
        return new Value(color);
    }

    /** The host's value. */
    record Value(Color color) implements DyedItemColor {
    }
}
