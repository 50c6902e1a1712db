// Stand-in for the Minecraft server's list of item data component types.
package net.minecraft.core.component;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.saveddata.maps.MapId;

/**
 * The component types the version code touches. The values of enchantments, unbreakable and
 * attribute modifiers are not modelled: they are only named, as keys a tooltip can hide.
 */
public final class DataComponents {

    public static final DataComponentType<?> ENCHANTMENTS = new DataComponentType<>("minecraft:enchantments");
    public static final DataComponentType<?> UNBREAKABLE = new DataComponentType<>("minecraft:unbreakable");
    public static final DataComponentType<?> ATTRIBUTE_MODIFIERS = new DataComponentType<>("minecraft:attribute_modifiers");
    /** Read from and written to the wrapped bukkit stack's item model. */
    public static final DataComponentType<Identifier> ITEM_MODEL = new DataComponentType<>("minecraft:item_model");
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = new DataComponentType<>("minecraft:enchantment_glint_override");
    public static final DataComponentType<MapId> MAP_ID = new DataComponentType<>("minecraft:map_id");
    public static final DataComponentType<TooltipDisplay> TOOLTIP_DISPLAY = new DataComponentType<>("minecraft:tooltip_display");

    private DataComponents() {
    }
}
