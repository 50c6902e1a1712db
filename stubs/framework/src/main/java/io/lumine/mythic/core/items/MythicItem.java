// Stand-in for the framework's item type, read from its item files.
package io.lumine.mythic.core.items;

import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.bukkit.BukkitAdapter;

import java.util.List;

import lombok.Getter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import io.papermc.paper.datacomponent.DataComponentTypes;

/**
 * An item type: material ({@code Id} or {@code Material}), optional display name ({@code Display})
 * and lore ({@code Lore}) with {@code &} colour codes, and an optional item model ({@code Model}, a
 * bare name taking the {@code minecraft} namespace).
 */
public class MythicItem {
    @Getter private final String internalName;
    @Getter private final Material material;
    private final String display;
    private final List<String> lore;
    private final String model;

    public MythicItem(String internalName, Material material, String display, List<String> lore, String model) {
        this.internalName = internalName;
        this.material = material;
        this.display = display;
        this.lore = lore == null ? List.of() : List.copyOf(lore);
        this.model = model;
    }

    /**
     * A new stack of this item.
     */
    public AbstractItemStack generateItemStack(int amount) {
        ItemStack item = new ItemStack(material, Math.max(1, amount));
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (display != null) {
                meta.displayName(text(display));
            }
            if (!lore.isEmpty()) {
                meta.lore(lore.stream().map(MythicItem::text).toList());
            }
            item.setItemMeta(meta);
        }
        if (model != null && !model.isBlank() && !model.trim().matches("\\d+")) {
            NamespacedKey key = NamespacedKey.fromString(model.contains(":") ? model : "minecraft:" + model);
            if (key != null) item.setData(DataComponentTypes.ITEM_MODEL, key);
        }
        return BukkitAdapter.adapt(item);
    }

    private static Component text(String line) {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(line)
                .decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }
}
