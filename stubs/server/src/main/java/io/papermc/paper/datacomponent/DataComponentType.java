// Stand-in for the Paper API: a kind of data an item stack can carry.
package io.papermc.paper.datacomponent;

import org.bukkit.Keyed;

public interface DataComponentType extends Keyed {

    boolean isPersistent();

    /** A component with a value of type T. */
    interface Valued<T> extends DataComponentType {
    }

    /** A component that is only present or absent. */
    interface NonValued extends DataComponentType {
    }
}
