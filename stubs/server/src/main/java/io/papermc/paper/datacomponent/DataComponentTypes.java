// Stand-in for the Paper API: the item data components the callers use.
package io.papermc.paper.datacomponent;

import io.papermc.paper.datacomponent.item.DyedItemColor;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import org.bukkit.NamespacedKey;

public final class DataComponentTypes {

    public static final DataComponentType.Valued<Key> ITEM_MODEL = valued("item_model");
    public static final DataComponentType.Valued<DyedItemColor> DYED_COLOR = valued("dyed_color");
    public static final DataComponentType.Valued<Component> CUSTOM_NAME = valued("custom_name");
    public static final DataComponentType.Valued<Component> ITEM_NAME = valued("item_name");
    public static final DataComponentType.Valued<Integer> MAX_STACK_SIZE = valued("max_stack_size");
    public static final DataComponentType.NonValued HIDE_TOOLTIP = nonValued("hide_tooltip");

    private DataComponentTypes() {
    }

    /**
     * Each call builds a new object that holds only the minecraft-namespaced key, whereas Paper
     * fetches the registered type for that key from its registry.
     */
    private static <T> DataComponentType.Valued<T> valued(String key) {
        NamespacedKey k = NamespacedKey.minecraft(key);
        return new DataComponentType.Valued<>() {
            @Override
            public NamespacedKey getKey() {
                return k;
            }

            @Override
            public boolean isPersistent() {
                return true;
            }

            @Override
            public String toString() {
                return k.asString();
            }
        };
    }

    private static DataComponentType.NonValued nonValued(String key) {
        NamespacedKey k = NamespacedKey.minecraft(key);
        return new DataComponentType.NonValued() {
            @Override
            public NamespacedKey getKey() {
                return k;
            }

            @Override
            public boolean isPersistent() {
                return true;
            }

            @Override
            public String toString() {
                return k.asString();
            }
        };
    }
}
