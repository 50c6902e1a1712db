/*
 * A chest-slot armour cosmetic built by ChestplateManager from a config node. Its type comes from
 * the class, and its menu icon defaults to a leather chestplate, so it starts out dyeable.
 */
package io.lumine.cosmetics.types.equipment.armor;

import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;

import java.io.File;

import org.bukkit.Material;

/**
 * A cosmetic armour piece shown in the chest slot.
 */
public class Chestplate extends ArmorCosmetic {

    public Chestplate(ChestplateManager manager, Pack pack, MythicConfig config, File file, String key) {
        super(manager, pack, config, file, CosmeticType.type(Chestplate.class), key);
    }

    @Override
    protected Material getDefaultMenuMaterial() {
        return Material.LEATHER_CHESTPLATE;
    }
}
