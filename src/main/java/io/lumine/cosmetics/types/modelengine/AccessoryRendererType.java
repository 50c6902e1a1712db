/*
 * Rendering modes for an accessory; MEGAccessory picks one from its configuration.
 */
package io.lumine.cosmetics.types.modelengine;

public enum AccessoryRendererType {
    MODEL_ENGINE,
    ITEM_DISPLAY
}
