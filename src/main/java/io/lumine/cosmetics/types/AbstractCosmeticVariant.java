/*
 * Holds one entry of a cosmetic's Variants section. The key goes to CosmeticVariant, the property
 * node extends the owning cosmetic's node, and an optional Color string is kept unparsed.
 */
package io.lumine.cosmetics.types;

import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.CosmeticVariant;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.utils.menu.Icon;

import lombok.Getter;

public class AbstractCosmeticVariant extends CosmeticVariant {
    @Getter private final String propertyNode;
    @Getter private final String color;

    public AbstractCosmeticVariant(Cosmetic cosmetic, MythicConfig config, String key) {
        super(cosmetic, key);
        // Key "Scarf" with variant "Red" gives "Scarf.Variants.Red".
        this.propertyNode = getCosmetic().getPropertyNode() + ".Variants." + key;
        this.color = config.getString("Color", null);
    }

    public Icon<CosmeticProfile> getIcon() {
        return null;
    }
}
