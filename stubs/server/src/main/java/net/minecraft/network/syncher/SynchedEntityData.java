// Stand-in for the Minecraft server's synced entity data: an entity's metadata values by id.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * An entity's synced values, each defined once with its default and then set.
 */
public class SynchedEntityData {

    private final Map<Integer, Item<?>> items = new TreeMap<>();

    /**
     * Defines a value with its default; an id can be defined once.
     */
    public <T> void define(EntityDataAccessor<T> accessor, T defaultValue) {
        if (items.putIfAbsent(accessor.id(), new Item<>(accessor, defaultValue)) != null) {
            throw new IllegalArgumentException("Duplicate entity data id " + accessor.id());
        }
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return item(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        item(accessor).value = value;
    }

    /**
     * Every value that differs from its default, in id order, as a data packet carries them.
     */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> values = new ArrayList<>();
        for (Item<?> item : items.values()) {
            if (!Objects.equals(item.value, item.defaultValue)) {
                values.add(item.toDataValue());
            }
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private <T> Item<T> item(EntityDataAccessor<T> accessor) {
        Item<?> item = items.get(accessor.id());
        if (item == null) {
            throw new IllegalArgumentException("Undefined entity data id " + accessor.id());
        }
        return (Item<T>) item;
    }

    private static final class Item<T> {
        private final EntityDataAccessor<T> accessor;
        private final T defaultValue;
        private T value;

        private Item(EntityDataAccessor<T> accessor, T defaultValue) {
            this.accessor = accessor;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        private DataValue<T> toDataValue() {
            return new DataValue<>(accessor.id(), accessor.name(), value);
        }
    }

    /**
     * One value as sent: id, name and value.
     */
    public record DataValue<T>(int id, String name, T value) {
    }
}
