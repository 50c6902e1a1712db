package io.lumine.cosmetics.compat;

import fr.nocsy.mcpets.data.Pet;
import fr.nocsy.mcpets.data.PetDespawnReason;

import io.lumine.cosmetics.api.cosmetics.pets.PetHook;

import org.bukkit.entity.Player;

/**
 * Hands pets of type MCPETS to MCPets: the cosmetic names an MCPets pet by its id.
 */
public class MCPetsCompat {

    /**
     * The hook for an MCPets pet id; it is valid only while MCPets knows that id.
     */
    public PetHook get(String petId) {
        return new MCPetsHook(petId);
    }

    private record MCPetsHook(String petId) implements PetHook {

        @Override
        public boolean isValid() {
            return this.petId != null && Pet.getFromId(this.petId) != null;
        }

        /**
         * Spawns the pet for the player at their location, replacing a pet of theirs that MCPets
         * has out.
         */
        @Override
        public void equip(Player player) {
            Pet pet = this.petId == null ? null : Pet.getFromId(this.petId);
            if (pet == null) {
                return;
            }
            Pet active = Pet.fromOwner(player.getUniqueId());
            if (active != null) {
                active.despawn(PetDespawnReason.REPLACED);
            }
            pet.spawn(player, player.getLocation());
        }

        @Override
        public void unequip(Player player) {
            Pet active = Pet.fromOwner(player.getUniqueId());
            if (active != null) {
                active.despawn(PetDespawnReason.REVOKE);
            }
        }
    }
}
