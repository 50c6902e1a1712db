// Stand-in for the Paper API: a stack of items with its meta and data components.
package org.bukkit.inventory;

import io.papermc.paper.datacomponent.DataComponentType;
import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.DyedItemColor;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.inventory.CraftMetaItem;
import org.bukkit.craftbukkit.inventory.CraftMetaLeather;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * A material, an amount and a meta. The data components the callers set (item model, dye colour, custom
 * name) live in the meta; any other component is kept in a map of its own.
 */
public class ItemStack implements Cloneable, PersistentDataHolder {

    private Material type;
    private int amount;
    private CraftMetaItem meta;
    private Map<DataComponentType, Object> components = new HashMap<>();

    protected ItemStack() {
        this(Material.AIR, 0);
    }

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type == null ? Material.AIR : type;
        this.amount = amount;
    }

    public ItemStack(ItemStack stack) {
        this.type = stack.type;
        this.amount = stack.amount;
        this.meta = stack.meta == null ? null : stack.meta.clone();
        this.components = new HashMap<>(stack.components);
    }

    public static ItemStack of(Material type) {
        return new ItemStack(type);
    }

    public static ItemStack of(Material type, int amount) {
        return new ItemStack(type, amount);
    }

    public static ItemStack empty() {
        return new ItemStack(Material.AIR, 0);
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
        if (meta != null) {
            CraftMetaItem fresh = newMeta(type);
            if (fresh == null) {
                meta = null;
            } else if (fresh.getClass() != meta.getClass()) {
                copyInto(meta, fresh);
                meta = fresh;
            }
        }
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        Integer max = (Integer) components.get(DataComponentTypes.MAX_STACK_SIZE);
        return max != null ? max : type.getMaxStackSize();
    }

    public boolean isEmpty() {
        return type.isAir() || amount <= 0;
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    /** A copy of the meta (null for air). */
    public ItemMeta getItemMeta() {
        if (meta != null) {
            return meta.clone();
        }
        return newMeta(type);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        if (type.isAir()) {
            return false;
        }
        CraftMetaItem fresh = newMeta(type);
        copyInto((CraftMetaItem) itemMeta, fresh);
        meta = fresh;
        return true;
    }

    public boolean editMeta(Consumer<? super ItemMeta> consumer) {
        ItemMeta m = getItemMeta();
        if (m == null) {
            return false;
        }
        consumer.accept(m);
        return setItemMeta(m);
    }

    public List<Component> lore() {
        return meta == null ? null : meta.lore();
    }

    public void lore(List<? extends Component> lore) {
        editMeta(m -> m.lore(lore));
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        if (meta == null) {
            meta = newMeta(type);
        }
        return meta == null ? new org.bukkit.craftbukkit.persistence.CraftPersistentDataContainer() : meta.getPersistentDataContainer();
    }

    private static CraftMetaItem newMeta(Material type) {
        if (type == null || type.isAir()) {
            return null;
        }
        return type.isLeatherDyeable() ? new CraftMetaLeather() : new CraftMetaItem();
    }

    /**
     * Carries over only the fields set below, and persistent data only through copyData, so
     * whatever else the meta holds is lost on setItemMeta and on a type change; Bukkit applies the
     * whole meta.
     */
    private static void copyInto(CraftMetaItem from, CraftMetaItem to) {
        CraftMetaItem copy = from.clone();
        to.displayName(copy.displayName());
        to.itemName(copy.itemName());
        to.lore(copy.lore());
        to.setCustomModelData(copy.hasCustomModelData() ? copy.getCustomModelData() : null);
        to.setItemModel(copy.getItemModel());
        copy.getItemFlags().forEach(to::addItemFlags);
        to.setUnbreakable(copy.isUnbreakable());
        to.setEnchantmentGlintOverride(copy.hasEnchantmentGlintOverride() ? copy.getEnchantmentGlintOverride() : null);
        to.setHideTooltip(copy.isHideTooltip());
        to.setDyeColor(copy.getDyeColor());
        copy.getPersistentDataContainer().getKeys().forEach(k -> copyData(copy.getPersistentDataContainer(), to.getPersistentDataContainer(), k));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void copyData(PersistentDataContainer from, PersistentDataContainer to, NamespacedKey key) {
        // A key held under any type outside these eight, such as TAG_CONTAINER, is not copied,
        // unlike in Bukkit, where the whole container goes with the meta.
        for (org.bukkit.persistence.PersistentDataType t : new org.bukkit.persistence.PersistentDataType[]{
                org.bukkit.persistence.PersistentDataType.STRING, org.bukkit.persistence.PersistentDataType.INTEGER,
                org.bukkit.persistence.PersistentDataType.LONG, org.bukkit.persistence.PersistentDataType.DOUBLE,
                org.bukkit.persistence.PersistentDataType.FLOAT, org.bukkit.persistence.PersistentDataType.BYTE,
                org.bukkit.persistence.PersistentDataType.SHORT, org.bukkit.persistence.PersistentDataType.BYTE_ARRAY}) {
            if (from.has(key, t)) {
                to.set(key, t, from.get(key, t));
                return;
            }
        }
    }

    /** Sets a valued data component. */
    public <T> void setData(DataComponentType.Valued<T> type, T value) {
        if (this.type.isAir()) {
            return;
        }
        if (meta == null) {
            meta = newMeta(this.type);
        }
        if (type == DataComponentTypes.ITEM_MODEL) {
            Key key = (Key) value;
            meta.setItemModel(key == null ? null : new NamespacedKey(key.namespace(), key.value()));
        } else if (type == DataComponentTypes.DYED_COLOR) {
            meta.setDyeColor(value == null ? null : ((DyedItemColor) value).color());
        } else if (type == DataComponentTypes.CUSTOM_NAME) {
            meta.displayName((Component) value);
        } else if (type == DataComponentTypes.ITEM_NAME) {
            meta.itemName((Component) value);
        } else {
            components.put(type, value);
        }
    }

    public void setData(DataComponentType.NonValued type) {
        components.put(type, Boolean.TRUE);
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(DataComponentType.Valued<T> type) {
        if (type == DataComponentTypes.ITEM_MODEL) {
            return (T) (meta != null && meta.getItemModel() != null ? meta.getItemModel() : this.type.getKey());
        }
        if (type == DataComponentTypes.DYED_COLOR) {
            return (T) (meta == null || meta.getDyeColor() == null ? null : DyedItemColor.dyedItemColor(meta.getDyeColor()));
        }
        if (type == DataComponentTypes.CUSTOM_NAME) {
            return (T) (meta == null ? null : meta.displayName());
        }
        if (type == DataComponentTypes.ITEM_NAME) {
            return (T) (meta == null ? null : meta.itemName());
        }
        // Any other component gives null unless it was set on this stack, with no default from the
        // material; Paper falls back to the item type's own values, so MAX_STACK_SIZE on a plain
        // stone stack gives 64 there.
        return (T) components.get(type);
    }

    /** Same material and meta; the amount may differ. */
    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (stack == this) {
            return true;
        }
        return type == stack.type && Objects.equals(metaOrEmpty(), stack.metaOrEmpty()) && components.equals(stack.components);
    }

    private CraftMetaItem metaOrEmpty() {
        return meta == null || meta.isEmpty() ? null : meta;
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            copy.components = new HashMap<>(components);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemStack other && amount == other.amount && isSimilar(other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, metaOrEmpty());
    }

    @Override
    public String toString() {
        return "ItemStack{" + type.name() + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
