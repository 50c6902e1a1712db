/*
 * Defines an offhand cosmetic whose item is dyed each time it is equipped. The constructor without
 * a pack delegates to the full one with a null pack. getCosmetic clones the configured cosmetic
 * item, works out a color and writes it into the dyed-color data component, so the shared template
 * item is left unchanged.
 */
package io.lumine.cosmetics.types.equipment.offhand;

import io.lumine.cosmetics.api.cosmetics.ColorableCosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.cosmetics.types.AbstractItemCosmetic;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.DyedItemColor;

import java.io.File;

import org.bukkit.Color;
import org.bukkit.inventory.ItemStack;

public class Offhand extends AbstractItemCosmetic implements ColorableCosmetic {

    public Offhand(OffhandManager manager, MythicConfig config, File file, String key) {
        this(manager, null, config, file, key);
    }

    public Offhand(OffhandManager manager, Pack pack, MythicConfig config, File file, String key) {
        super(manager, pack, config, file, CosmeticType.type(Offhand.class), key);
    }

    @Override
    public String getPropertyNode() {
        // The property node is simply the cosmetic's key.
        return this.key;
    }

    @Override
    public ItemStack getCosmetic(EquippedCosmetic cosmetic) {
        ItemStack item = this.getCosmeticItem().clone();
        // White is the fallback color. A variant takes precedence over the equipped color even
        // when the variant's color fails to parse, in which case white is kept. The equipped color
        // is used only when there is no variant.
        Color color = Color.WHITE;

        if (cosmetic.getVariant() != null) {
            Chroma chroma = Chroma.of(cosmetic.getVariant().getColor());
            if(chroma != null) color = chroma.toBukkitColor();
        } else if (cosmetic.getColor() != null) color = cosmetic.getColor().toBukkitColor();

        item.setData(DataComponentTypes.DYED_COLOR, DyedItemColor.dyedItemColor(color));
        return item;
    }

}
