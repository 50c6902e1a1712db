package io.lumine.cosmetics.api.cosmetics;

import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.mythic.bukkit.utils.collections.Weighted;

import java.util.Optional;
import java.util.Set;

import lombok.Getter;

import org.bukkit.inventory.ItemStack;

/**
 * One cosmetic of one type, owned by the manager that loaded it. The type is the upper-case type
 * name (e.g. "HAT"), and the key is the config node it was read from.
 */
public abstract class Cosmetic implements Weighted {

    @Getter private final MCCosmeticsManager manager;
    @Getter private final String type;
    private final String key;

    /**
     * The chance of this cosmetic in a weighted draw. Subclasses set it from their rarity or
     * their own Weight value.
     */
    protected double weight = 1.0D;

    public Cosmetic(MCCosmeticsManager manager, String type, String key) {
        this.manager = manager;
        this.type = type;
        this.key = key;
    }

    /**
     * The id players and commands use; by default the key.
     */
    public String getId() {
        return this.key;
    }

    public String getKey() {
        return this.key;
    }

    @Override
    public double getWeight() {
        return this.weight;
    }

    public abstract String getDisplay();

    /**
     * The price in the shop's currency; negative when the cosmetic is not for sale.
     */
    public abstract double getPrice();

    public abstract Set<String> getCategories();

    public abstract String getPermission();

    public abstract ItemStack getMenuItem();

    /**
     * The config path that variant and property nodes are built on.
     */
    public abstract String getPropertyNode();

    public abstract boolean hasVariants();

    public abstract Optional<CosmeticVariant> getVariant(String id);

    /**
     * The id, so a cosmetic passed as a message argument shows as e.g. "Crown".
     */
    @Override
    public String toString() {
        return this.getId();
    }
}
