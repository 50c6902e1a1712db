// Stand-in for the Paper server: the host's item meta (fields for each part).
package org.bukkit.craftbukkit.inventory;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Color;
import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.persistence.CraftPersistentDataContainer;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/** Holds an item's name, lore, model, flags, dye colour and custom data; equal when all of them are. */
public class CraftMetaItem implements ItemMeta {

    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();

    /**
     * Only these parts are kept; Paper's item meta also holds enchantments, attribute modifiers,
     * repair cost and other components, which this stub does not have.
     */
    protected Component displayName;
    protected Component itemName;
    protected List<Component> lore;
    protected Integer customModelData;
    protected NamespacedKey itemModel;
    protected EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    protected boolean unbreakable;
    protected Boolean glint;
    protected boolean hideTooltip;
    protected Color color;
    protected CraftPersistentDataContainer data = new CraftPersistentDataContainer();

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : LEGACY.serialize(displayName);
    }

    @Override
    public boolean hasItemName() {
        return itemName != null;
    }

    @Override
    public Component itemName() {
        return itemName;
    }

    @Override
    public void itemName(Component name) {
        this.itemName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) {
            throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        }
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    @Override
    public NamespacedKey getItemModel() {
        return itemModel;
    }

    @Override
    public void setItemModel(NamespacedKey itemModel) {
        this.itemModel = itemModel;
    }

    @Override
    public void addItemFlags(ItemFlag... flags) {
        this.flags.addAll(List.of(flags));
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return EnumSet.copyOf(flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : flags);
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public boolean getEnchantmentGlintOverride() {
        if (glint == null) {
            throw new IllegalStateException("We don't have enchantment_glint_override! Check hasEnchantmentGlintOverride first!");
        }
        return glint;
    }

    @Override
    public boolean hasEnchantmentGlintOverride() {
        return glint != null;
    }

    @Override
    public void setEnchantmentGlintOverride(Boolean override) {
        this.glint = override;
    }

    @Override
    public boolean isHideTooltip() {
        return hideTooltip;
    }

    @Override
    public void setHideTooltip(boolean hideTooltip) {
        this.hideTooltip = hideTooltip;
    }

    /** The dye colour (leather items, or set through the dyed-colour data component); null when undyed. */
    public Color getDyeColor() {
        return color;
    }

    public void setDyeColor(Color color) {
        this.color = color;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem copy = (CraftMetaItem) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.flags = EnumSet.copyOf(flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : flags);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    /** Whether nothing is set. */
    public boolean isEmpty() {
        return equals(new CraftMetaItem());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftMetaItem m && Objects.equals(displayName, m.displayName) && Objects.equals(itemName, m.itemName)
                && Objects.equals(lore == null || lore.isEmpty() ? null : lore, m.lore == null || m.lore.isEmpty() ? null : m.lore)
                && Objects.equals(customModelData, m.customModelData) && Objects.equals(itemModel, m.itemModel)
                && flags.equals(m.flags) && unbreakable == m.unbreakable && Objects.equals(glint, m.glint)
                && hideTooltip == m.hideTooltip && Objects.equals(color, m.color) && data.equals(m.data);
    }

    @Override
    public int hashCode() {
        // Lore and the hide-tooltip flag are left out of this hash, though equals compares them;
        // Paper's meta hashes its lore as well.
        return Objects.hash(displayName, itemName, customModelData, itemModel, flags, unbreakable, glint, color, data);
    }

    @Override
    public String toString() {
        // The text lists only the set name, lore, model data, model, colour and data; Paper's meta
        // prints its serialized form instead.
        StringBuilder sb = new StringBuilder("meta{");
        if (displayName != null) sb.append("name=").append(displayName).append(' ');
        if (hasLore()) sb.append("lore=").append(lore).append(' ');
        if (customModelData != null) sb.append("cmd=").append(customModelData).append(' ');
        if (itemModel != null) sb.append("model=").append(itemModel).append(' ');
        if (color != null) sb.append("color=#").append(String.format("%06X", color.asRGB())).append(' ');
        if (!data.isEmpty()) sb.append("data=").append(data).append(' ');
        return sb.toString().trim() + "}";
    }
}
