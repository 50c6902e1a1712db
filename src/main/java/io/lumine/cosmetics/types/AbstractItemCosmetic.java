package io.lumine.cosmetics.types;

import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.cosmetics.ItemCosmetic;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.DyedItemColor;

import java.io.File;

import lombok.Getter;

import org.bukkit.inventory.ItemStack;

/**
 * A cosmetic shown as an item. The item is built once from the node (Item, Material, Display,
 * Description, Model), and the menu icon is built from it.
 */
public abstract class AbstractItemCosmetic extends AbstractCosmetic implements ItemCosmetic {

    /**
     * The shared template; hand out clones only.
     */
    @Getter protected final ItemStack cosmeticItem;

    public AbstractItemCosmetic(MCCosmeticsManager manager, Pack pack, MythicConfig config, File file, String type, String key) {
        // The menu item is built here, from the cosmetic item, instead of in the base constructor.
        super(manager, pack, config, file, type, key, false);
        this.cosmeticItem = buildConfiguredItem(pack, config);
        this.menuItem = buildMenuItem(pack, config, this.cosmeticItem);
    }

    @Override
    public ItemStack getCosmetic() {
        return this.cosmeticItem.clone();
    }

    /**
     * The item as worn. A variant's colour comes first, then the equipped colour, then the
     * cosmetic's own Color; with none of them the item is left undyed.
     */
    @Override
    public ItemStack getCosmetic(EquippedCosmetic equipped) {
        ItemStack item = this.cosmeticItem.clone();
        Chroma chroma = null;
        if (equipped != null && equipped.getVariant() != null) {
            chroma = Chroma.of(equipped.getVariant().getColor());
        } else if (equipped != null && equipped.getColor() != null) {
            chroma = equipped.getColor();
        }
        if (chroma == null) {
            chroma = this.color;
        }
        if (chroma != null) {
            item.setData(DataComponentTypes.DYED_COLOR, DyedItemColor.dyedItemColor(chroma.toBukkitColor()));
        }
        return item;
    }
}
