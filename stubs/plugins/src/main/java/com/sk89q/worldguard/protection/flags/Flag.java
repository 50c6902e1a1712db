// Stand-in for the WorldGuard API: a named region setting and how its values are stored.
package com.sk89q.worldguard.protection.flags;

/**
 * Regions keep flag values in stored form (what a regions file holds); a flag turns them into
 * its value type and back.
 *
 * @param <T> the value type
 */
public abstract class Flag<T> {

    private final String name;

    protected Flag(String name) {
        if (name == null || !name.matches("[A-Za-z0-9\\-]+")) {
            throw new IllegalArgumentException("Invalid flag name: " + name);
        }
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    /** The value when no region sets the flag, or null. */
    public T getDefault() {
        return null;
    }

    /** The value from its stored form, or null if it does not fit. */
    public abstract T unmarshal(Object stored);

    /** The stored form of a value. */
    public abstract Object marshal(T value);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + name + "}";
    }
}
