// Stand-in for the WorldGuard API: thrown when a flag name is already taken.
package com.sk89q.worldguard.protection.flags.registry;

/**
 * The registry already holds another flag of that name.
 */
public class FlagConflictException extends RuntimeException {

    public FlagConflictException(String message) {
        super(message);
    }
}
