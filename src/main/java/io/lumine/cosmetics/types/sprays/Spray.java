package io.lumine.cosmetics.types.sprays;

import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.cosmetics.types.AbstractCosmetic;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;

import java.io.File;

import org.bukkit.Material;

/**
 * Something a player puts on the block face they look at: an image (MapSpray) or a line of text
 * (TextSpray). The manager does the placing.
 */
public abstract class Spray extends AbstractCosmetic {

    public Spray(SprayManager manager, Pack pack, MythicConfig config, File file, String key) {
        super(manager, pack, config, file, CosmeticType.type(Spray.class), key);
    }

    @Override
    protected Material getDefaultMenuMaterial() {
        return Material.FILLED_MAP;
    }
}
