package io.lumine.cosmetics.api.cosmetics;

import org.bukkit.inventory.ItemStack;

/**
 * A cosmetic that is shown as an item.
 */
public interface ItemCosmetic {

    /**
     * A copy of the cosmetic's plain item.
     */
    ItemStack getCosmetic();

    /**
     * The item as worn, with the equipped variant or colour applied.
     */
    ItemStack getCosmetic(EquippedCosmetic equipped);
}
