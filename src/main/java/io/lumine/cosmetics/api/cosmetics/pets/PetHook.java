package io.lumine.cosmetics.api.cosmetics.pets;

import org.bukkit.entity.Player;

/**
 * A pet that another plug-in spawns for the player.
 */
public interface PetHook {

    /**
     * Whether the pet this hook names exists in the other plug-in.
     */
    boolean isValid();

    void equip(Player player);

    /**
     * Takes away the pet that equip brought out for the player.
     */
    void unequip(Player player);
}
