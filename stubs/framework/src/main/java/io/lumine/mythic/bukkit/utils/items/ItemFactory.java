// Stand-in for the framework plug-in's item builder: name, lore, colour, flags and model on an item stack.
package io.lumine.mythic.bukkit.utils.items;

import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

/**
 * Edits a copy of an item. Names and lore lines are text with &amp; codes or &lt;tags&gt; (or §
 * codes); they are shown without the default italics.
 */
public class ItemFactory {

    private final ItemStack item;

    private ItemFactory(ItemStack item) {
        this.item = item;
    }

    public static ItemFactory of(Material material) {
        return new ItemFactory(new ItemStack(material));
    }

    /**
     * Starts from a copy of the item (air when null).
     */
    public static ItemFactory of(ItemStack item) {
        return new ItemFactory(item == null ? new ItemStack(Material.AIR) : item.clone());
    }

    public ItemFactory type(Material material) {
        this.item.setType(material);
        return this;
    }

    public ItemFactory name(String name) {
        return meta(meta -> meta.displayName(line(name)));
    }

    /**
     * Adds the lines after the existing lore.
     */
    public ItemFactory lore(Collection<String> lines) {
        if (lines == null || lines.isEmpty()) {
            return this;
        }
        return meta(meta -> {
            List<Component> lore = meta.lore() == null ? new ArrayList<>() : new ArrayList<>(meta.lore());
            for (String line : lines) {
                lore.add(line(line));
            }
            meta.lore(lore);
        });
    }

    public ItemFactory clearLore() {
        return meta(meta -> meta.lore(null));
    }

    /**
     * Dyes items that take a colour (leather armour and the like); others are left as they are.
     */
    public ItemFactory color(Chroma color) {
        if (color == null) {
            return this;
        }
        return meta(meta -> {
            if (meta instanceof LeatherArmorMeta leather) {
                leather.setColor(color.toBukkitColor());
            }
        });
    }

    public ItemFactory hideAttributes() {
        return meta(meta -> meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES));
    }

    public ItemFactory hideFlags() {
        return meta(meta -> meta.addItemFlags(ItemFlag.values()));
    }

    /**
     * Sets the custom model data number.
     */
    public ItemFactory model(int model) {
        return meta(meta -> meta.setCustomModelData(model));
    }

    public ItemStack build() {
        return this.item.clone();
    }

    private ItemFactory meta(java.util.function.Consumer<ItemMeta> change) {
        if (this.item.getType().isAir()) {
            return this;
        }
        ItemMeta meta = this.item.getItemMeta();
        if (meta != null) {
            change.accept(meta);
            this.item.setItemMeta(meta);
        }
        return this;
    }

    private static Component line(String text) {
        return Text.parse(text).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }
}
