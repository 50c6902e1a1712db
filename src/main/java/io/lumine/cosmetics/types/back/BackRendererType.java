package io.lumine.cosmetics.types.back;

/**
 * How a back accessory is shown: an invisible armour stand wearing the item, or an item display.
 */
public enum BackRendererType {
    ARMOR_STAND,
    DISPLAY_ENTITY
}
