package io.lumine.cosmetics.api.cosmetics;

import lombok.Getter;

/**
 * A named variant of a cosmetic, such as a fixed colour of it.
 */
public abstract class CosmeticVariant {

    @Getter private final Cosmetic cosmetic;
    @Getter private final String key;

    public CosmeticVariant(Cosmetic cosmetic, String key) {
        this.cosmetic = cosmetic;
        this.key = key;
    }

    public abstract String getPropertyNode();

    /**
     * The raw colour string of the variant, or null when it sets none.
     */
    public abstract String getColor();

    @Override
    public String toString() {
        return this.cosmetic + "." + this.key;
    }
}
