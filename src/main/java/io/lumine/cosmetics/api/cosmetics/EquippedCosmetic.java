package io.lumine.cosmetics.api.cosmetics;

import io.lumine.mythic.bukkit.utils.serialize.Chroma;

import lombok.Getter;

/**
 * A cosmetic as it is worn: the cosmetic itself and, when set, the variant or the colour chosen
 * for it. A variant takes precedence over a colour where both could apply.
 */
public class EquippedCosmetic {

    @Getter private final Cosmetic cosmetic;
    @Getter private final CosmeticVariant variant;
    @Getter private final Chroma color;

    public EquippedCosmetic(Cosmetic cosmetic) {
        this(cosmetic, null, null);
    }

    public EquippedCosmetic(Cosmetic cosmetic, Chroma color) {
        this(cosmetic, null, color);
    }

    public EquippedCosmetic(CosmeticVariant variant) {
        this(variant.getCosmetic(), variant, null);
    }

    private EquippedCosmetic(Cosmetic cosmetic, CosmeticVariant variant, Chroma color) {
        this.cosmetic = cosmetic;
        this.variant = variant;
        this.color = color;
    }

    @Override
    public String toString() {
        if (this.variant != null) {
            return this.variant.toString();
        }
        return this.color == null ? String.valueOf(this.cosmetic) : this.cosmetic + " " + this.color.toHexString();
    }
}
