/*
 * A legs-slot armour cosmetic built by LeggingsManager from a config node. Its type comes from the
 * class, and its menu icon defaults to leather leggings, so it starts out dyeable.
 */
package io.lumine.cosmetics.types.equipment.armor;

import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;

import java.io.File;

import org.bukkit.Material;

/**
 * A cosmetic armour piece shown in the legs slot.
 */
public class Leggings extends ArmorCosmetic {

    public Leggings(LeggingsManager manager, Pack pack, MythicConfig config, File file, String key) {
        super(manager, pack, config, file, CosmeticType.type(Leggings.class), key);
    }

    @Override
    protected Material getDefaultMenuMaterial() {
        return Material.LEATHER_LEGGINGS;
    }
}
