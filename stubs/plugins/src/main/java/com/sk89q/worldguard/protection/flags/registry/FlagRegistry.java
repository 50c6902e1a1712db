// Stand-in for the WorldGuard API: the known region flags by name.
package com.sk89q.worldguard.protection.flags.registry;

import com.sk89q.worldguard.protection.flags.Flag;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names ignore case. Registering the same flag object twice is allowed; another flag under a
 * taken name is a conflict.
 */
public class FlagRegistry {

    private final Map<String, Flag<?>> flags = new ConcurrentHashMap<>();

    public void register(Flag<?> flag) throws FlagConflictException {
        Flag<?> existing = flags.putIfAbsent(flag.getName().toLowerCase(Locale.ROOT), flag);
        if (existing != null && existing != flag) {
            throw new FlagConflictException("A flag already exists by the name " + flag.getName());
        }
    }

    /** The flag of this name, or null. */
    public Flag<?> get(String name) {
        return name == null ? null : flags.get(name.toLowerCase(Locale.ROOT));
    }
}
