// Stand-in for the MCPets API: why a pet was taken away.
package fr.nocsy.mcpets.data;

/**
 * Passed to Pet.despawn.
 */
public enum PetDespawnReason {
    UNKNOWN,
    REVOKE,
    OWNER_QUIT,
    TELEPORT,
    REPLACED,
    DONT_HAVE_PERM
}
