// Stand-in for the WorldGuard API: a named area with a priority and flags.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.flags.Flag;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Flags are kept by name in stored form, so a regions file may name flags that another plug-in
 * registers later.
 */
public abstract class ProtectedRegion implements Comparable<ProtectedRegion> {

    private final String id;
    private int priority;
    private final Map<String, Object> flags = new ConcurrentHashMap<>();

    protected ProtectedRegion(String id) {
        this.id = id.toLowerCase(Locale.ROOT);
    }

    public String getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** The flag's value in this region, or null if the region does not set it. */
    public <V> V getFlag(Flag<V> flag) {
        return flag.unmarshal(flags.get(flag.getName().toLowerCase(Locale.ROOT)));
    }

    /** Sets a flag; null clears it. */
    public <V> void setFlag(Flag<V> flag, V value) {
        setStoredFlag(flag.getName(), value == null ? null : flag.marshal(value));
    }

    /** Sets a flag by name in stored form; null clears it. */
    public void setStoredFlag(String name, Object stored) {
        if (stored == null) {
            flags.remove(name.toLowerCase(Locale.ROOT));
        } else {
            flags.put(name.toLowerCase(Locale.ROOT), stored);
        }
    }

    public abstract boolean contains(BlockVector3 position);

    /** Higher priority first, then by id. */
    @Override
    public int compareTo(ProtectedRegion other) {
        int byPriority = Integer.compare(other.priority, priority);
        return byPriority != 0 ? byPriority : id.compareTo(other.id);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + id + ", priority " + priority + ", flags " + flags + "}";
    }
}
