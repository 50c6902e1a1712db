// Stand-in for the Minecraft server's item stack: a bukkit stack copy plus item data components.
package net.minecraft.world.item;

import io.papermc.paper.datacomponent.DataComponentTypes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.key.Key;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/**
 * Wraps a copy of a bukkit item stack. The item model component lives in the wrapped stack (so it
 * survives a trip back to bukkit); the other components set here live in this object only.
 */
public final class ItemStack {

    public static final ItemStack EMPTY = new ItemStack(new org.bukkit.inventory.ItemStack(Material.AIR));

    private final org.bukkit.inventory.ItemStack bukkitStack;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    /**
     * Wraps a copy of the given stack; null wraps air.
     */
    public ItemStack(org.bukkit.inventory.ItemStack stack) {
        this.bukkitStack = stack == null ? new org.bukkit.inventory.ItemStack(Material.AIR) : stack.clone();
    }

    /**
     * The wrapped bukkit stack itself, not a copy.
     */
    public org.bukkit.inventory.ItemStack getBukkitStack() {
        return bukkitStack;
    }

    public boolean isEmpty() {
        return bukkitStack.getType() == Material.AIR || bukkitStack.getAmount() <= 0;
    }

    public ItemStack copy() {
        ItemStack copy = new ItemStack(bukkitStack);
        copy.components.putAll(components);
        return copy;
    }

    /**
     * The component's value, or null when the stack has none.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        if (type == DataComponents.ITEM_MODEL) {
            Key model = bukkitStack.getData(DataComponentTypes.ITEM_MODEL);
            return model == null ? null : (T) Identifier.parse(model.asString());
        }
        return (T) components.get(type);
    }

    /**
     * Sets a component; null removes it. The loose bound lets 1.21.x code pass a ResourceLocation
     * for the item model, whose type is {@link Identifier}.
     */
    public <T> void set(DataComponentType<? extends T> type, T value) {
        if (type == DataComponents.ITEM_MODEL) {
            Objects.requireNonNull(value, "item model");
            bukkitStack.setData(DataComponentTypes.ITEM_MODEL, NamespacedKey.fromString(value.toString()));
            return;
        }
        if (value == null) {
            components.remove(type);
        } else {
            components.put(type, value);
        }
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "ItemStack[AIR]";
        }
        StringBuilder text = new StringBuilder("ItemStack[").append(bukkitStack.getType()).append(" x").append(bukkitStack.getAmount());
        Identifier model = get(DataComponents.ITEM_MODEL);
        if (model != null) {
            text.append(", ").append(DataComponents.ITEM_MODEL).append('=').append(model);
        }
        components.forEach((type, value) -> text.append(", ").append(type).append('=').append(value));
        // Persistent data rides in the custom data component, as on a real item.
        if (bukkitStack.hasItemMeta() && !bukkitStack.getItemMeta().getPersistentDataContainer().isEmpty()) {
            text.append(", minecraft:custom_data=").append(bukkitStack.getItemMeta().getPersistentDataContainer());
        }
        return text.append(']').toString();
    }
}
