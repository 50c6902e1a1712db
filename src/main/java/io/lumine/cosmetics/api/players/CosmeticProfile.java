package io.lumine.cosmetics.api.players;

import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * A player's cosmetics: what they own, what they wear and what is hidden for now.
 */
public interface CosmeticProfile {

    UUID getUniqueId();

    /**
     * The online player, or null while they are offline.
     */
    Player getPlayer();

    /**
     * Whether the player may use the cosmetic: it is unlocked, or they have its permission.
     */
    boolean has(Cosmetic cosmetic);

    /**
     * What is worn of the type the class stands for, if anything. Any class is taken, so a raw
     * manager's getCosmeticClass() still gives a typed answer.
     */
    Optional<EquippedCosmetic> getEquipped(Class<?> cosmeticClass);

    boolean isEquipped(Cosmetic cosmetic);

    void equip(Cosmetic cosmetic);

    void equip(Cosmetic cosmetic, Chroma color);

    /**
     * Takes the cosmetic off, if it is the one worn of its type.
     */
    void unequip(Cosmetic cosmetic);

    /**
     * Takes off whatever is worn of the type the class stands for.
     */
    void unequip(Class<? extends Cosmetic> cosmeticClass);

    /**
     * Whether that type's cosmetic is hidden now, by its manager or by the region the player is in.
     */
    boolean isHidden(Class<? extends Cosmetic> cosmeticClass);

    void setHidden(Class<? extends Cosmetic> cosmeticClass, boolean hidden);
}
