package io.lumine.cosmetics.types.equipment.armor;

import io.lumine.cosmetics.api.cosmetics.ColorableCosmetic;
import io.lumine.cosmetics.types.AbstractItemCosmetic;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;

import java.io.File;

/**
 * A cosmetic armour piece; without a Material or Item it is the leather piece of its slot, so it
 * can be dyed.
 */
public abstract class ArmorCosmetic extends AbstractItemCosmetic implements ColorableCosmetic {

    public ArmorCosmetic(MCCosmeticsManager manager, Pack pack, MythicConfig config, File file, String type, String key) {
        super(manager, pack, config, file, type, key);
    }
}
