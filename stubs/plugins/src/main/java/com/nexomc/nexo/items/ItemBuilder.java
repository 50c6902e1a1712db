// Stand-in for the Nexo API: the recipe of one Nexo item, building fresh stacks of it.
package com.nexomc.nexo.items;

import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;

import io.papermc.paper.datacomponent.DataComponentTypes;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Name and lore are MiniMessage text. Every built stack carries the item's id in its persistent
 * data under {@code nexo:id}.
 */
public class ItemBuilder {

    /** Where built stacks keep their Nexo id. */
    public static final NamespacedKey ID_KEY = NamespacedKey.fromString("nexo:id");

    private final String id;
    private final Material material;
    private final int amount;
    private final String itemName;
    private final List<String> lore;
    private final NamespacedKey itemModel;

    public ItemBuilder(String id, Material material, int amount, String itemName, List<String> lore, NamespacedKey itemModel) {
        this.id = id;
        this.material = material;
        this.amount = Math.max(1, amount);
        this.itemName = itemName;
        this.lore = List.copyOf(lore);
        this.itemModel = itemModel;
    }

    public ItemStack build() {
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            MiniMessage mini = MiniMessage.miniMessage();
            if (itemName != null) {
                meta.itemName(mini.deserialize(itemName));
            }
            if (!lore.isEmpty()) {
                meta.lore(lore.stream().map(mini::deserialize).toList());
            }
            meta.getPersistentDataContainer().set(ID_KEY, PersistentDataType.STRING, id);
            item.setItemMeta(meta);
        }
        if (itemModel != null) {
            item.setData(DataComponentTypes.ITEM_MODEL, itemModel);
        }
        return item;
    }
}
