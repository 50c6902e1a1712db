/*
 * A colourable head-slot item cosmetic built by HatManager from a config node. Unlike the armour
 * pieces, it sets no default menu material of its own.
 */
package io.lumine.cosmetics.types.equipment.hat;

import io.lumine.cosmetics.api.cosmetics.ColorableCosmetic;
import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.cosmetics.types.AbstractItemCosmetic;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;

import java.io.File;

/**
 * A cosmetic item shown in the head slot.
 */
public class Hat extends AbstractItemCosmetic implements ColorableCosmetic {

    public Hat(HatManager manager, Pack pack, MythicConfig config, File file, String key) {
        super(manager, pack, config, file, CosmeticType.type(Hat.class), key);
    }
}
