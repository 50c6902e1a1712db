// Stand-in for the Paper server: the host's data container (a map of primitives).
package org.bukkit.craftbukkit.persistence;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Keeps primitives by key; equal when the same keys hold equal values. */
public class CraftPersistentDataContainer implements PersistentDataContainer, PersistentDataAdapterContext {

    /**
     * Values are held as the primitives themselves, not as NBT tags as in Paper's container.
     */
    private final Map<NamespacedKey, Object> values = Collections.synchronizedMap(new LinkedHashMap<>());

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // Only the value is checked here; Paper's container also rejects a null key or a null type
        // with an IllegalArgumentException.
        if (value == null) {
            throw new IllegalArgumentException("The provided value cannot be null");
        }
        values.put(key, type.toPrimitive(value, this));
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        return value != null && type.getPrimitiveType().isInstance(value);
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value == null) {
            return null;
        }
        if (!type.getPrimitiveType().isInstance(value)) {
            throw new IllegalArgumentException("The found tag instance (" + value.getClass().getSimpleName()
                    + ") cannot store " + type.getPrimitiveType().getSimpleName());
        }
        return type.fromPrimitive(type.getPrimitiveType().cast(value), this);
    }

    @Override
    public Set<NamespacedKey> getKeys() {
        synchronized (values) {
            return new LinkedHashSet<>(values.keySet());
        }
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** A copy with the same values. */
    public CraftPersistentDataContainer copy() {
        CraftPersistentDataContainer copy = new CraftPersistentDataContainer();
        synchronized (values) {
            copy.values.putAll(values);
        }
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftPersistentDataContainer other && getRaw().equals(other.getRaw());
    }

    private Map<NamespacedKey, Object> getRaw() {
        synchronized (values) {
            Map<NamespacedKey, Object> raw = new LinkedHashMap<>();
            values.forEach((k, v) -> raw.put(k, v instanceof byte[] b ? java.util.HexFormat.of().formatHex(b) : v));
            return raw;
        }
    }

    @Override
    public int hashCode() {
        return getRaw().hashCode();
    }

    @Override
    public String toString() {
        return getRaw().toString();
    }
}
