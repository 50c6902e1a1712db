/*
 * Describes an accessory cosmetic that is rendered either as a model or as an item display, with
 * every setting read once from configuration in the constructor and exposed through getters. The
 * renderer type is parsed first because it sets the default display transform. getCosmetic
 * produces a dyed clone of the configured item using the variant color, then the equipped color,
 * then white. isModelEngine and isItemDisplay let callers branch on the chosen renderer.
 */
package io.lumine.cosmetics.types.modelengine;

import io.lumine.cosmetics.api.cosmetics.ColorableCosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.cosmetics.types.AbstractItemCosmetic;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.bukkit.utils.serialize.Orient;
import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.DyedItemColor;

import java.io.File;

import lombok.Getter;

import org.bukkit.Color;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;

public class MEGAccessory extends AbstractItemCosmetic implements ColorableCosmetic {

    @Getter private final AccessoryRendererType rendererType;
    @Getter private final String modelId;
    @Getter private final String state;
    @Getter private final Orient offset;
    @Getter private final ModelAnchor anchor;
    @Getter private final boolean leashed;
    @Getter private final boolean attached;
    @Getter private final String leashBone;
    @Getter private final double displayScale;
    @Getter private final ItemDisplay.ItemDisplayTransform displayTransform;

    public MEGAccessory(MEGManager manager, Pack pack, MythicConfig config, File file, String key) {
        super(manager, pack, config, file, CosmeticType.type(MEGAccessory.class), key);

        // This must run before displayTransform is assigned, because the default transform depends
        // on the renderer type.
        this.rendererType = parseRendererType(config);
        this.modelId = config.getString("ModelId", null);
        this.state = config.getString("State", null);
        // The offset falls back to the given default string when Offset is unset.
        this.offset = Orient.deserialize(config.getString("Offset", "0, 0, 0, 0, 0"));
        this.anchor = config.getEnum("Anchor", ModelAnchor.class, ModelAnchor.BODY);
        this.leashBone = config.getString("LeashBone", null);
        this.attached = config.getBoolean("Attached", false);
        this.displayScale = config.getDouble("DisplayScale", 1.0D);
        // The transform defaults to GROUND for item displays and HEAD otherwise. Blank or unknown
        // names also resolve to HEAD.
        this.displayTransform = parseDisplayTransform(config.getString("DisplayTransform", this.rendererType == AccessoryRendererType.ITEM_DISPLAY ? "GROUND" : "HEAD"));
        // Leashed is read first, then Leash. If neither is set, the accessory is leashed only when
        // a LeashBone is configured, so leashBone must already be assigned.
        this.leashed = config.getBoolean("Leashed", config.getBoolean("Leash", this.leashBone != null));
    }

    public MEGAccessory(MEGManager manager, MythicConfig config, File file, String key) {
        this(manager, null, config, file, key);
    }

    @Override
    public String getPropertyNode() {
        return this.key;
    }

    @Override
    public ItemStack getCosmetic(EquippedCosmetic cosmetic) {
        // Cloning keeps the dye from altering the shared template item. A variant whose color
        // fails to parse leaves the item white and ignores the equipped color.
        ItemStack item = this.getCosmeticItem().clone();
        Color color = Color.WHITE;

        if (cosmetic.getVariant() != null) {
            Chroma chroma = Chroma.of(cosmetic.getVariant().getColor());
            if (chroma != null) color = chroma.toBukkitColor();
        } else if (cosmetic.getColor() != null) {
            color = cosmetic.getColor().toBukkitColor();
        }

        item.setData(DataComponentTypes.DYED_COLOR, DyedItemColor.dyedItemColor(color));
        return item;
    }

    public boolean isModelEngine() {
        return this.rendererType == AccessoryRendererType.MODEL_ENGINE;
    }

    public boolean isItemDisplay() {
        return this.rendererType == AccessoryRendererType.ITEM_DISPLAY;
    }

    /**
     * A missing or blank Renderer value, or one that matches no alias, is inferred from whether
     * ModelId is set. Aliases are matched after trimming and upper-casing. For example, " display
     * " gives ITEM_DISPLAY, while "foo" with ModelId present gives MODEL_ENGINE.
     */
    private AccessoryRendererType parseRendererType(MythicConfig config) {
        String value = config.getString("Renderer", null);
        if (value == null || value.isBlank()) {
            return config.isSet("ModelId") ? AccessoryRendererType.MODEL_ENGINE : AccessoryRendererType.ITEM_DISPLAY;
        }

        return switch (value.trim().toUpperCase()) {
            case "MEG", "MODEL_ENGINE", "MODELENGINE" -> AccessoryRendererType.MODEL_ENGINE;
            case "ITEM", "ITEM_DISPLAY", "DISPLAY", "DISPLAY_ENTITY" -> AccessoryRendererType.ITEM_DISPLAY;
            default -> config.isSet("ModelId") ? AccessoryRendererType.MODEL_ENGINE : AccessoryRendererType.ITEM_DISPLAY;
        };
    }

    /**
     * Null, blank or unrecognized names return HEAD instead of throwing. Matching is
     * case-insensitive after trimming, so "ground" gives GROUND.
     */
    private ItemDisplay.ItemDisplayTransform parseDisplayTransform(String raw) {
        if (raw == null || raw.isBlank()) return ItemDisplay.ItemDisplayTransform.HEAD;
        try {
            return ItemDisplay.ItemDisplayTransform.valueOf(raw.trim().toUpperCase());
        } catch (IllegalArgumentException ignored) {
            return ItemDisplay.ItemDisplayTransform.HEAD;
        }
    }
    
}
