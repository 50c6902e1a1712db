package io.lumine.cosmetics.types.pets;

public enum PetType {
    /** Uses a MythicMobs mob as the follower visual. */
    MYTHICMOB,
    /** A MythicMob or vanilla entity kept at a fixed offset around the player. */
    COMPANION,
    /** Delegates to MCPets. */
    MCPETS;

    /**
     * The match is case-insensitive. Unknown or null input falls back to MYTHICMOB instead of
     * failing.
     */
    public static PetType parse(String str) {
        for (PetType type : values()) {
            if (type.toString().equalsIgnoreCase(str)) return type;
        }
        return MYTHICMOB;
    }
}
