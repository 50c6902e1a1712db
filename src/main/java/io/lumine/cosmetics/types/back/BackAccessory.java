/*
 * Builds a back-slot cosmetic from its config section and produces the colored item stacks a
 * renderer shows, one for others to see and an optional separate one for the wearer. The
 * constructor reads the renderer kind, scale, two offset triples, pitch and rotation, then builds
 * the wearer item through buildWearerItem and applyItemModel. getCosmetic and getWearerCosmetic
 * clone a stored item and pass it to applyColor, so the stored items are never dyed directly.
 * Wearer offsets start from the plugin-wide default and are overridden only by a well-formed
 * "WearerOffset" entry.
 */
package io.lumine.cosmetics.types.back;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.ColorableCosmetic;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.compat.ItemResolutionUtil;
import io.lumine.cosmetics.constants.CosmeticType;
import io.lumine.cosmetics.types.AbstractItemCosmetic;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.compatibility.CompatibilityManager;
import io.lumine.mythic.bukkit.compatibility.CrucibleSupport;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.logging.MythicLogger;
import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.DyedItemColor;

import java.io.File;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.Getter;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

@Getter
public class BackAccessory extends AbstractItemCosmetic implements ColorableCosmetic {

    private BackRendererType rendererType;
    private float offsetX;
    private float offsetY;
    private float offsetZ;
    /**
     * Defaults come from the global configuration's three-element array, indexed as x, y, z.
     */
    private float wearerOffsetX;
    private float wearerOffsetY;
    private float wearerOffsetZ;
    private float displayPitch;
    /**
     * True when the config value began with "+", telling the renderer to add displayPitch to the
     * current pitch rather than replace it; displayAddRotation does the same for rotation.
     */
    private boolean displayAddPitch;
    private float displayRotation;
    private boolean displayAddRotation;
    private float displayScale;
    /**
     * The Lombok getter is suppressed, so callers reach this item only through getWearerCosmetic
     * or hasWearerItem; null means no "WearerItem" section resolved.
     */
    @Getter(AccessLevel.NONE)
    private ItemStack wearerItem;

    public BackAccessory(BackManager manager, Pack pack, MythicConfig config, File file, String key) {
        super(manager, pack, config, file, CosmeticType.type(BackAccessory.class), key);

        // Matching is case-insensitive because of toUpperCase, and any unrecognised value falls
        // back to ARMOR_STAND, while a missing key gives DISPLAY_ENTITY.
        this.rendererType = switch (config.getString("Renderer", "DISPLAY").toUpperCase()) {
            case "ARMORSTAND", "ARMOR_STAND" -> BackRendererType.ARMOR_STAND;
            case "DISPLAY", "DISPLAY_ENTITY" -> BackRendererType.DISPLAY_ENTITY;
            default -> BackRendererType.ARMOR_STAND;
        };
        this.displayScale = (float) config.getDouble("DisplayScale", 0.5);
        // Leaves offsetX/Y/Z at 0 unless "Offset" holds exactly three numbers.
        this.applyTranslation(config.getString("Offset", null), false);
        float[] defaultWearerOffset = MCCosmeticsPlugin.inst().getConfiguration().getBackWearerOffset();
        this.wearerOffsetX = defaultWearerOffset[0];
        this.wearerOffsetY = defaultWearerOffset[1];
        this.wearerOffsetZ = defaultWearerOffset[2];
        // Must run after the defaults above so a valid entry overrides them and an invalid one
        // keeps them.
        this.applyTranslation(config.getString("WearerOffset", null), true);

        // A leading "+" marks the value as added to the current angle instead of replacing it
        String pitch = config.getString("DisplayPitch", null);
        if (pitch != null) {
            this.displayAddPitch = pitch.startsWith("+");
            // For "+15", the flag is true and "15" is parsed; a value that fails to parse leaves
            // the angle at 0 while the flag keeps whatever the sign said.
            try { this.displayPitch = Float.parseFloat(this.displayAddPitch ? pitch.substring(1) : pitch); }
            catch (NumberFormatException ignored) {}
        }
        String rotation = config.getString("DisplayRotation", null);
        if (rotation != null) {
            this.displayAddRotation = rotation.startsWith("+");
            try { this.displayRotation = Float.parseFloat(this.displayAddRotation ? rotation.substring(1) : rotation); }
            catch (NumberFormatException ignored) {}
        }
        // Runs last because buildWearerItem reads this.material, this.getDisplay(), this.id and
        // this.file, which the superclass constructor sets.
        this.wearerItem = this.buildWearerItem(pack, config);
    }

    @Override
    public String getPropertyNode() {
        return this.key;
    }

    @Override
    public ItemStack getCosmetic(EquippedCosmetic equipped) {
        // Cloning keeps the shared cosmetic item undyed, since applyColor writes into the stack it
        // receives.
        ItemStack item = this.getCosmeticItem().clone();
        return this.applyColor(item, equipped);
    }

    /**
     * Without a wearer item the wearer sees the same item as everyone else.
     */
    public ItemStack getWearerCosmetic(EquippedCosmetic equipped) {
        if (this.wearerItem == null) {
            return this.getCosmetic(equipped);
        }
        return this.applyColor(this.wearerItem.clone(), equipped);
    }

    public boolean hasWearerItem() {
        return this.wearerItem != null;
    }

    /**
     * A variant takes precedence over a direct color; when the variant's color gives no Chroma, or
     * neither is set, the item is dyed white.
     */
    private ItemStack applyColor(ItemStack item, EquippedCosmetic equipped) {
        Color color = Color.WHITE;

        if (equipped.getVariant() != null) {
            Chroma chroma = Chroma.of(equipped.getVariant().getColor());
            if (chroma != null) {
                color = chroma.toBukkitColor();
            }
        } else if (equipped.getColor() != null) {
            color = equipped.getColor().toBukkitColor();
        }

        // The dye component is written on every call, so the result always carries a color, white
        // by default.
        item.setData(DataComponentTypes.DYED_COLOR, DyedItemColor.dyedItemColor(color));
        return item;
    }

    /**
     * Returns null when "WearerItem" is absent or not a nested section; otherwise an explicit
     * "Item" that resolves wins, and anything else falls back to "Material" or the cosmetic's own
     * material.
     */
    private ItemStack buildWearerItem(Pack pack, MythicConfig config) {
        if (!config.isSet("WearerItem")) return null;

        MythicConfig itemConfig = config.getNestedConfig("WearerItem");
        if (itemConfig == null) return null;

        // A blank "Item" string counts as no item, so it neither resolves nor triggers the warning
        // below.
        boolean hasItem = itemConfig.isSet("Item") && !itemConfig.getString("Item", "").isBlank();
        String itemName = itemConfig.getString("Item", null);
        Optional<ItemStack> itemOverride = hasItem
                ? ItemResolutionUtil.resolveMenuItem(MCCosmeticsPlugin.inst(), itemName)
                : Optional.empty();

        ItemStack item;
        if (itemOverride.isPresent()) {
            ItemFactory factory = ItemFactory.of(itemOverride.get()).hideAttributes();

            if (itemConfig.isSet("Display")) {
                factory.name(Text.colorize(itemConfig.getString("Display", this.getDisplay())));
            }

            var lore = itemConfig.getStringList("Description");
            if (itemConfig.isSet("Description") && lore != null && !lore.isEmpty()) {
                factory.lore(lore);
            }

            item = factory.build();
        } else {
            if (hasItem) {
                Log.warn("Could not resolve WearerItem Item '" + itemName + "' for cosmetic '" + this.id + "' in file '" + this.file.getName() + "'. Is the item/plugin (e.g. Nexo) loaded and the id correct?");
            }
            // The cosmetic's own material name is the default when "Material" is missing.
            String materialName = itemConfig.getString("Material", this.material.name());
            Material parsedMaterial = Material.matchMaterial(materialName);

            // An unmatched name falls back to the cosmetic's material instead of failing, after
            // warning if it carries a namespaced item id prefix.
            if (parsedMaterial == null) {
                if (materialName != null && materialName.regionMatches(true, 0, "nexo:", 0, 5)) {
                    Log.warn("Material '" + materialName + "' for cosmetic '" + this.id + "' in file '" + this.file.getName() + "' looks like a Nexo id; use the 'Item' field instead of 'Material'.");
                }
                parsedMaterial = this.material;
            }

            ItemFactory factory = ItemFactory.of(parsedMaterial).hideAttributes();

            if (itemConfig.isSet("Display")) {
                factory.name(Text.colorize(itemConfig.getString("Display", this.getDisplay())));
            }

            var lore = itemConfig.getStringList("Description");
            if (itemConfig.isSet("Description") && lore != null && !lore.isEmpty()) {
                factory.lore(lore);
            }

            item = factory.build();
        }

        // Model data is applied for both branches, after name and lore, so it can replace the item
        // model of a resolved item.
        this.applyItemModel(pack, itemConfig, item);
        return item;
    }

    private void applyItemModel(Pack pack, MythicConfig itemConfig, ItemStack item) {
        CompatibilityManager compatManager = MythicBukkit.inst().getCompatibility();
        String model = itemConfig.getString("Model", null);

        if (model != null) {
            NamespacedKey itemModelKey = null;

            // The pack generator only takes part when present, generating implicitly, and no
            // explicit "Generation" section exists; that section is handled separately below.
            if (compatManager.getCrucible().isPresent()
                    && compatManager.getCrucible().get().isImplicitlyGenerating()
                    && !itemConfig.isSet("Generation")) {

                String materialName = itemConfig.getString("Material", this.material.name());
                Material parsedMaterial = Material.matchMaterial(materialName);
                if (parsedMaterial == null) {
                    parsedMaterial = this.material;
                }

                CrucibleSupport.ItemGenerationFeedback generationFeedback =
                        compatManager.getCrucible().get().addItemToGeneration(pack, parsedMaterial, 0, model);

                if (generationFeedback.getItemModel().isPresent()) {
                    itemModelKey = generationFeedback.getItemModel().get();
                }
            }

            // Without a generated key the model is treated as a plain key, so "back_wing" becomes
            // "minecraft:back_wing" while "pack:wing" is kept as is.
            if (itemModelKey == null) {
                if (!model.contains(":")) {
                    model = "minecraft:" + model;
                }
                itemModelKey = NamespacedKey.fromString(model);
            }

            // A model that is no valid key, e.g. with capitals or spaces, leaves the item as is.
            if (itemModelKey != null) item.setData(DataComponentTypes.ITEM_MODEL, itemModelKey);
        }

        // An explicit "Generation" section can set ITEM_MODEL again, overwriting the key set from
        // "Model"; without the generator it only logs an error.
        if (itemConfig.isSet("Generation")) {
            if (compatManager.getCrucible().isPresent()) {
                CrucibleSupport.ItemGenerationFeedback generationFeedback =
                        compatManager.getCrucible().get().addItemToGeneration(pack, itemConfig);

                if (generationFeedback.getItemModel().isPresent()) {
                    NamespacedKey itemModelKey = generationFeedback.getItemModel().get();
                    item.setData(DataComponentTypes.ITEM_MODEL, itemModelKey);
                }
            } else {
                MythicLogger.error("Icon pack generation requires Crucible.");
            }
        }
    }

    /**
     * The wearer flag picks which triple receives the values; blank or null input leaves both
     * untouched.
     */
    private void applyTranslation(String translation, boolean wearer) {
        if (translation == null || translation.isBlank()) return;
        String[] parts = translation.trim().split("\\s+");
        // For "0 1.2 -0.3" the split gives three parts, so x=0, y=1.2, z=-0.3; "1 2" has two parts
        // and is ignored.
        if (parts.length != 3) return;
        // All three parses finish before any field is written, so one bad number leaves the whole
        // triple unchanged.
        try {
            float x = Float.parseFloat(parts[0]);
            float y = Float.parseFloat(parts[1]);
            float z = Float.parseFloat(parts[2]);
            if (wearer) {
                this.wearerOffsetX = x;
                this.wearerOffsetY = y;
                this.wearerOffsetZ = z;
            } else {
                this.offsetX = x;
                this.offsetY = y;
                this.offsetZ = z;
            }
        } catch (NumberFormatException ignored) {}
    }
}
