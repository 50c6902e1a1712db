/*
 * Turns one cosmetic's config section into a ready-to-use cosmetic, and shows it in the selection
 * menu. The constructor reads identity, permission, rarity, weight, price, categories, text,
 * colors and variants, then builds a canonical item and derives the menu icon from a clone of it.
 * getIcon wraps that icon with per-viewer coloring and lore, and routes left clicks to
 * equipFromSelection and right clicks to the customization menu. Item models come from plain keys,
 * from Crucible generation when that is present, or from a legacy scalar Icon value. Subclasses
 * tune defaults through getDefaultMenuMaterial and getDefaultMenuModel.
 */
package io.lumine.cosmetics.types;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.api.cosmetics.CosmeticVariant;
import io.lumine.cosmetics.api.cosmetics.EquippedCosmetic;
import io.lumine.cosmetics.api.menus.SelectionMenuContext;
import io.lumine.cosmetics.api.players.CosmeticProfile;
import io.lumine.cosmetics.api.players.wardrobe.Mannequin;
import io.lumine.cosmetics.commands.CommandHelper;
import io.lumine.cosmetics.compat.ItemResolutionUtil;
import io.lumine.cosmetics.config.CosmeticRarity;
import io.lumine.cosmetics.config.MCCLang;
import io.lumine.cosmetics.menus.CosmeticMenu;
import io.lumine.cosmetics.menus.SelectionMenuData;
import io.lumine.cosmetics.players.Profile;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.compatibility.CompatibilityManager;
import io.lumine.mythic.bukkit.compatibility.CrucibleSupport;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.serialize.Chroma;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.menus.Iconable;
import io.papermc.paper.datacomponent.DataComponentTypes;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Weight is inherited from Cosmetic and assigned here. Iconable lets the selection menu ask each
 * cosmetic for its own icon.
 */
public abstract class AbstractCosmetic extends Cosmetic implements Iconable {
    /**
     * Last fallback for a colorable cosmetic whose profile has no last-used color and whose config
     * has no Color.
     */
    private static final Chroma DEFAULT_EQUIP_COLOR = Chroma.of("#FFFFFF");

    /**
     * Kept for wardrobe checks, mannequin equips and the customization menu.
     */
    private final MCCosmeticsManager manager;
    @Getter protected final Pack mythicPack;
    @Getter protected final MythicConfig config;
    @Getter protected final File file;
    @Getter protected final String id;
    @Getter protected final String key;
    @Getter protected final String namespace;
    @Getter protected final String permission;
    @Getter protected final CosmeticRarity rarity;
    @Getter protected final String rarityKey;
    /**
     * Null when the key is absent from config, which tells an explicit value apart from one
     * derived from rarity or type.
     */
    @Getter protected final Double weightOverride;
    @Getter protected final Double priceOverride;
    /**
     * Either the override, with every negative value collapsed to -1.0, or the configured base
     * price for this type and rarity.
     */
    @Getter protected final double price;
    /**
     * Lowercased, known categories only, unmodifiable.
     */
    @Getter protected final Set<String> categories;
    @Getter protected final List<String> sources = Lists.newArrayList();
    /**
     * When Item is configured this holds the default menu material, which is used only if that
     * item cannot be resolved.
     */
    protected Material material;
    @Getter protected String display;
    protected List<String> description;
    protected String menuDisplay;
    protected List<String> menuDescription;
    /**
     * Null when Color is not configured.
     */
    @Getter protected Chroma color;
    @Getter protected boolean colorable;
    /**
     * The configured color comes first, then each ColorSuggestions entry in order. Duplicates are
     * not removed.
     */
    @Getter protected List<Chroma> colorSuggestions = Lists.newArrayList();
    /**
     * Left null when the constructor is told not to build it. getIcon copies it, so it has to be
     * set before the icon is used.
     */
    @Getter protected ItemStack menuItem;

    /**
     * Keyed by variant key. A later config node with the same key replaces an earlier one.
     */
    protected Map<String, CosmeticVariant> variants = Maps.newConcurrentMap();

    public AbstractCosmetic(MCCosmeticsManager manager, MythicConfig config, File file, String type, String key) {
        this(manager, null, config, file, type, key);
    }

    public AbstractCosmetic(MCCosmeticsManager manager, Pack pack, MythicConfig config, File file, String type, String key) {
        this(manager, pack, config, file, type, key, true);
    }

    /**
     * Field order matters here. parseCategories reads config, id and file, and buildConfiguredItem
     * reads material, display and description, so all of these must be assigned before those
     * calls.
     */
    protected AbstractCosmetic(MCCosmeticsManager manager, Pack pack, MythicConfig config, File file, String type, String key, boolean initializeMenuItem) {
        super(manager, type, key);
        this.manager = manager;
        this.mythicPack = pack;
        this.config = config;
        this.file = file;
        this.key = key;

        // With Namespace "winter" and key "Scarf", the id becomes "winter:Scarf". Without a
        // namespace, the id is just the key.
        this.namespace = config.getString("Namespace", null);
        if (this.namespace == null) {
            this.id = key;
        } else {
            this.id = this.namespace + ":" + key;
        }

        // The default node is lowercased. Type "Hat", namespace "Winter" and key "Scarf" give
        // "mythiccosmetics.cosmetic.hat.winter.scarf". An explicit Permission is used exactly as
        // written.
        String perm = config.getString("Permission", null);
        if (perm == null) {
            if (this.namespace == null) {
                this.permission = "mythiccosmetics.cosmetic." + type.toLowerCase() + "." + key.toLowerCase();
            } else {
                this.permission = "mythiccosmetics.cosmetic." + type.toLowerCase() + "." + this.namespace.toLowerCase() + "." + key.toLowerCase();
            }
        } else {
            this.permission = perm;
        }
        // A missing or blank Rarity uses the default rarity. Otherwise "EPIC" is looked up as
        // "epic". If the returned rarity's key differs from the lookup, the name was unknown, so a
        // warning is logged and that returned rarity is kept.
        final String configuredRarity = config.getString("Rarity", null);
        if (configuredRarity == null || configuredRarity.isBlank()) {
            this.rarity = MCCosmeticsPlugin.inst().getConfiguration().getDefaultRarity();
        } else {
            final String normalizedRarity = configuredRarity.toLowerCase(Locale.ROOT);
            final CosmeticRarity resolvedRarity = MCCosmeticsPlugin.inst().getConfiguration().getRarity(normalizedRarity);
            if (!resolvedRarity.getKey().equals(normalizedRarity)) {
                Log.warn("Unknown rarity '" + configuredRarity + "' for cosmetic '" + this.id + "' in file '" + file.getName() + "'. Falling back to '" + resolvedRarity.getKey() + "'.");
            }
            this.rarity = resolvedRarity;
        }
        // Used for the base price lookup and for the fallback rarity lore line.
        this.rarityKey = this.rarity.getKey();
        // Only a present Weight counts as an override. The rarity's weight is passed as the
        // getDouble default.
        if (config.isSet("Weight")) {
            this.weightOverride = config.getDouble("Weight", this.rarity.getWeight());
            this.weight = this.weightOverride;
        } else {
            this.weightOverride = null;
            this.weight = this.rarity.getWeight();
        }
        // Any negative Price, and the -1.0 default, end as -1.0. For example, -5 stores -1.0.
        if (config.isSet("Price")) {
            final double configuredPrice = config.getDouble("Price", -1.0D);
            this.priceOverride = configuredPrice < 0.0D ? -1.0D : configuredPrice;
            this.price = this.priceOverride;
        } else {
            this.priceOverride = null;
            this.price = MCCosmeticsPlugin.inst().getConfiguration().getBasePrice(type, this.rarityKey);
        }
        // Runs only after config, id and file are set, because it reads all three.
        this.categories = parseCategories();

        // A blank Item counts as absent, so the Material path is used instead.
        final boolean hasItem = config.isSet("Item") && !config.getString("Item", "").isBlank();
        if (hasItem) {
            this.material = getDefaultMenuMaterial();
        } else {
            // An unknown Material name falls back to the default menu material. A name starting
            // with "nexo:" (case-insensitive) also logs a hint to use Item, since matchMaterial
            // cannot resolve custom items.
            final String materialName = config.getString("Material", getDefaultMenuMaterial().name());
            Material parsedMaterial = Material.matchMaterial(materialName);
            if (parsedMaterial == null) {
                if (materialName != null && materialName.regionMatches(true, 0, "nexo:", 0, 5)) {
                    Log.warn("Material '" + materialName + "' for cosmetic '" + this.id + "' in file '" + file.getName() + "' looks like a Nexo id; use the 'Item' field instead of 'Material' for custom-item references.");
                }
                parsedMaterial = getDefaultMenuMaterial();
            }
            this.material = parsedMaterial;
        }
        // Display defaults to the raw key.
        this.display = config.getString("Display", key);
        this.description = config.getStringList("Description");
        if (this.description == null) {
            this.description = Lists.newArrayList();
        }
        // The menu name falls back to Display, which itself falls back to the key.
        this.menuDisplay = config.getString("Icon.Display", this.display);

        // Without Icon.Description, the menu lore is a separate copy of Description, so lore added
        // later does not change the canonical description.
        this.menuDescription = config.isSet("Icon.Description")
                ? config.getStringList("Icon.Description")
                : Lists.newArrayList(this.description);
        if (this.menuDescription == null) {
            this.menuDescription = Lists.newArrayList();
        }

        // Color is parsed once here. The result is both the color used for the item and the first
        // suggestion.
        final String colorValue = config.getString("Color", null);
        this.color = colorValue == null ? null : Chroma.of(colorValue);
        this.colorable = config.getBoolean("Colorable", false);
        if (this.color != null) {
            this.colorSuggestions.add(this.color);
        }

        for (String line : config.getStringList("ColorSuggestions")) {
            final Chroma chroma = Chroma.of(line);
            this.colorSuggestions.add(chroma);
        }

        // Each direct child of Variants becomes a variant built from its own nested section.
        for (String node : config.getKeys("Variants")) {
            final AbstractCosmeticVariant variant = new AbstractCosmeticVariant(this, config.getNestedConfig("Variants." + node), node);
            this.variants.put(variant.getKey(), variant);
        }

        // The menu icon is derived from the canonical item so it inherits its name, lore and model
        // unless Icon.* keys override them.
        if (initializeMenuItem) {
            this.menuItem = buildMenuItem(pack, config, buildConfiguredItem(pack, config));
        }
    }

    /**
     * The lambdas run each time a viewer's menu is rendered. Lore is the menu description, then
     * the rarity line placed first if enabled, then a spacer and the click hints, then a spacer
     * and the not-unlocked line if locked.
     */
    public Icon<SelectionMenuContext> getIcon() {
        return IconBuilder.<SelectionMenuContext>create()
                .name(this.menuDisplay)
                .item((ctx, player) -> this.buildSelectionMenuItem((Profile) ctx.getProfile()))
                .hideFlags()
                .lore(ctx -> {
                    final List<String> desc = Lists.newArrayList(this.menuDescription);
                    if (MCCosmeticsPlugin.inst().getConfiguration().isShowingRarity()) {
                        desc.add(0, this.getRarityLoreLine());
                    }
                    this.appendSelectionActionLore(desc);
                    if (this.shouldShowAsLocked(ctx.getProfile())) {
                        this.appendLoreSpacing(desc);
                        desc.add(Text.colorizeLegacy(MCCLang.get(MCCLang.LangKey.COSMETIC_NOT_UNLOCKED)));
                    }
                    return desc;
                })
                .click((ctx, player) -> {
                    // Operators skip the ownership check. Because shouldShowAsLocked uses the
                    // plugin's own unlock state for operators, an operator can still equip an item
                    // that is shown as locked.
                    if (!ctx.getProfile().getPlayer().isOp() && !ctx.getProfile().has(this)) {
                        CommandHelper.sendError(player, MCCLang.get(MCCLang.LangKey.COSMETIC_NOT_UNLOCKED_ERROR));
                        return;
                    }

                    CosmeticMenu.playMenuClick(player);
                    this.equipFromSelection((Profile) ctx.getProfile(), player);
                })
                .rightClick((ctx, player) -> {
                    if (!ctx.getProfile().getPlayer().isOp() && !ctx.getProfile().has(this)) {
                        CommandHelper.sendError(player, MCCLang.get(MCCLang.LangKey.COSMETIC_NOT_UNLOCKED_ERROR));
                        return;
                    }

                    CosmeticMenu.playMenuClick(player);
                    // Casting the context to SelectionMenuData assumes this icon is only rendered
                    // inside a selection menu.
                    MCCosmeticsPlugin.inst().getMenuManager().openCustomizationMenu(this.manager, (Profile) ctx.getProfile(), (SelectionMenuData) ctx, this);
                })
                .build();
    }

    /**
     * Builds the base item displayed in selection menus. Colorable cosmetics are recolored from the profile's
     * last-used color first, otherwise the cosmetic's configured color, otherwise a vanilla-white default.
     *
     * @param profile the profile viewing the menu.
     * @return the item factory for the selection menu presentation.
     */
    private ItemFactory buildSelectionMenuItem(Profile profile) {
        // Coloring is per viewer. A colorable cosmetic uses that profile's resolved color, while a
        // non-colorable one only gets its fixed Color, if one is set.
        final ItemFactory item = ItemFactory.of(this.menuItem);
        if (this.colorable) {
            item.color(this.resolveEquipColor(profile));
        } else if (this.color != null) {
            item.color(this.color);
        }
        return item;
    }

    /**
     * Builds the canonical item definition used by this cosmetic.
     * <p>
     * {@code Item} + {@code Display} overrides the icon/name, and {@code Item} + {@code Description} overrides the lore.
     * If {@code Item} does not resolve to an item, the configured {@code Material} is used as fallback.
     * {@code Model} and top-level {@code Generation} are then applied as item-definition data.
     */
    protected ItemStack buildConfiguredItem(Pack pack, MythicConfig config) {
        // A blank Item is treated the same as a missing one.
        final boolean hasItem = config.isSet("Item") && !config.getString("Item", "").isBlank();
        final String itemName = config.getString("Item", null);
        final Optional<ItemStack> itemOverride = hasItem ? ItemResolutionUtil.resolveMenuItem(MCCosmeticsPlugin.inst(), itemName) : Optional.empty();
        final ItemStack item;

        // A resolved item keeps its own name and lore, unless Display or a non-empty Description
        // is explicitly configured.
        if (itemOverride.isPresent()) {
            final ItemFactory factory = ItemFactory.of(itemOverride.get()).hideAttributes();
            if (config.isSet("Display")) {
                factory.name(Text.colorize(this.getDisplay()));
            }
            if (config.isSet("Description") && !this.description.isEmpty()) {
                factory.lore(this.description);
            }
            item = factory.build();
        } else {
            // The warning appears only when Item was configured but could not be resolved. The
            // material fallback always sets name and lore from this cosmetic.
            if (hasItem) {
                Log.warn("Could not resolve Item '" + itemName + "' for cosmetic '" + this.id + "' in file '" + this.file.getName() + "'. Falling back to " + this.material + ". Is the item/plugin (e.g. Nexo) loaded and the id correct?");
            }
            final ItemFactory factory = ItemFactory.of(this.material)
                    .name(Text.colorize(this.getDisplay()))
                    .hideAttributes()
                    .lore(this.description);
            item = factory.build();
        }

        // Model falls back to the subclass default. Top-level Generation is the path checked for
        // explicit pack generation.
        this.applyConfiguredModel(pack, config, item, item.getType(), this.getDefaultMenuModel(), "Generation");
        return item;
    }

    /**
     * Builds the equip-menu icon from the canonical cosmetic item.
     * <p>
     * {@code Icon.Item} takes precedence over {@code Item}, and {@code Icon.Material} then changes the icon type.
     * {@code Icon.Display} overrides the icon name, and {@code Icon.Description} overrides icon/canonical lore.
     * A plain {@code Icon} value is still supported as a {@code CustomModelData} number or an item model key.
     */
    protected ItemStack buildMenuItem(Pack pack, MythicConfig config, ItemStack baseItem) {
        // Work on a clone, because the model steps below set data on the item in place and must
        // not alter the canonical item.
        ItemStack item = baseItem.clone();

        final String iconItem = config.getString("Icon.Item", null);
        // An Icon.Item that cannot be resolved is ignored without a warning, and the cloned
        // canonical item stays in use.
        if (config.isSet("Icon.Item") && iconItem != null && !iconItem.isBlank()) {
            final Optional<ItemStack> itemOverride = ItemResolutionUtil.resolveMenuItem(MCCosmeticsPlugin.inst(), iconItem);
            if (itemOverride.isPresent()) {
                final ItemFactory factory = ItemFactory.of(itemOverride.get())
                        .hideAttributes()
                        .name(Text.colorize(this.menuDisplay));
                // The resolved item's own lore is dropped only when some description is
                // configured. The menu lore is then applied if it is non-empty.
                if (config.isSet("Icon.Description") || config.isSet("Description")) {
                    factory.clearLore();
                }
                if (!this.menuDescription.isEmpty()) {
                    factory.lore(this.menuDescription);
                }
                item = factory.build();
            }
        }

        // An unknown Icon.Material keeps the current type rather than failing.
        if (config.isSet("Icon.Material")) {
            final String materialName = config.getString("Icon.Material", item.getType().name());
            Material parsedMaterial = Material.matchMaterial(materialName);
            if (parsedMaterial == null) {
                parsedMaterial = item.getType();
            }
            item = ItemFactory.of(item).type(parsedMaterial).build();
        }

        if (config.isSet("Icon.Display")) {
            item = ItemFactory.of(item).name(Text.colorize(this.menuDisplay)).build();
        }
        // An explicitly empty Icon.Description clears the lore completely.
        if (config.isSet("Icon.Description")) {
            item = this.applyIconDescription(item, this.menuDescription);
        }

        // Only one model source applies, in this order: Icon.Model, then Icon.Generation, then a
        // plain scalar Icon value.
        if (config.isSet("Icon.Model")) {
            this.applyConfiguredModel(pack, config.getNestedConfig("Icon"), item, item.getType(), null, "Generation");
        } else if (config.isSet("Icon.Generation")) {
            this.applyGeneration(pack, config.getNestedConfig("Icon"), item, item.getType(), "Icon pack generation requires Crucible.");
        } else if (this.hasLegacyIconModel(config)) {
            item = this.applyLegacyIconModel(pack, config, item);
        }

        return item;
    }

    /**
     * The lore is cleared first, so a null or empty list leaves the icon with no lore at all.
     */
    private ItemStack applyIconDescription(ItemStack item, List<String> iconDescription) {
        final ItemFactory factory = ItemFactory.of(item).clearLore();
        if (iconDescription != null && !iconDescription.isEmpty()) {
            factory.lore(iconDescription);
        }
        return factory.build();
    }

    /**
     * The legacy form is an Icon key holding a plain value rather than a section.
     */
    private boolean hasLegacyIconModel(MythicConfig config) {
        return config.isSet("Icon") && !config.isConfigurationSection("Icon");
    }

    /**
     * "1234" becomes custom model data. Any other text is offered to Crucible's implicit
     * generation first, then parsed as a namespaced key. Text that is not a valid key leaves the
     * item unchanged.
     */
    private ItemStack applyLegacyIconModel(Pack pack, MythicConfig config, ItemStack item) {
        final String icon = config.getString("Icon", null);
        if (icon == null || icon.isBlank()) {
            return item;
        }

        try {
            final int model = Integer.parseInt(icon);
            return ItemFactory.of(item).model(model).build();
        } catch (NumberFormatException ignored) {
            final CompatibilityManager compatManager = MythicBukkit.inst().getCompatibility();
            NamespacedKey itemModelKey = null;
            if (compatManager.getCrucible().isPresent() && compatManager.getCrucible().get().isImplicitlyGenerating()) {
                final CrucibleSupport.ItemGenerationFeedback generationFeedback = compatManager.getCrucible().get().addItemToGeneration(pack, icon);
                if (generationFeedback.getItemModel().isPresent()) {
                    itemModelKey = generationFeedback.getItemModel().get();
                }
            }
            if (itemModelKey == null) {
                itemModelKey = NamespacedKey.fromString(icon);
            }
            if (itemModelKey != null) item.setData(DataComponentTypes.ITEM_MODEL, itemModelKey);
            return item;
        }
    }

    /**
     * A null section is a no-op. Model falls back to defaultModel, and with neither set, only
     * explicit generation can set a model.
     */
    private void applyConfiguredModel(Pack pack, MythicConfig config, ItemStack item, Material material, String defaultModel, String generationPath) {
        if (config == null) {
            return;
        }
        String model = config.getString("Model", defaultModel);
        final CompatibilityManager compatManager = MythicBukkit.inst().getCompatibility();
        if (model != null) {
            NamespacedKey itemModelKey = null;
            // Implicit generation is skipped when the generation path is set, because the explicit
            // generation below handles that case.
            if (compatManager.getCrucible().isPresent() && compatManager.getCrucible().get().isImplicitlyGenerating() && !config.isSet(generationPath)) {
                final CrucibleSupport.ItemGenerationFeedback generationFeedback = compatManager.getCrucible().get().addItemToGeneration(pack, material, 0, model);
                if (generationFeedback.getItemModel().isPresent()) {
                    itemModelKey = generationFeedback.getItemModel().get();
                }
            }

            if (itemModelKey == null) {
                // A bare name is completed with the vanilla namespace: "diamond_sword" becomes
                // "minecraft:diamond_sword".
                if (!model.contains(":")) {
                    model = "minecraft:" + model;
                }
                itemModelKey = NamespacedKey.fromString(model);
            }

            // A model that is no valid key, e.g. with capitals or spaces, leaves the item as is.
            if (itemModelKey != null) item.setData(DataComponentTypes.ITEM_MODEL, itemModelKey);
        }
        // Runs after the model step, so a model key returned by generation replaces the one set
        // above.
        if (config.isSet(generationPath)) {
            this.applyGeneration(pack, config, item, material, "Icon pack generation requires Crucible.");
        }
    }

    /**
     * Without Crucible, the given message is logged and the item is left unchanged. With Crucible,
     * the item model is set only if generation returns one.
     */
    private void applyGeneration(Pack pack, MythicConfig config, ItemStack item, Material material, String error) {
        if (config == null) {
            return;
        }
        final CompatibilityManager compatManager = MythicBukkit.inst().getCompatibility();
        if (compatManager.getCrucible().isPresent()) {
            final CrucibleSupport.ItemGenerationFeedback generationFeedback = compatManager.getCrucible().get().addItemToGeneration(pack, material, 0, config);
            if (generationFeedback.getItemModel().isPresent()) {
                final NamespacedKey itemModelKey = generationFeedback.getItemModel().get();
                item.setData(DataComponentTypes.ITEM_MODEL, itemModelKey);
            }
        } else {
            MythicLogger.error(error);
        }
    }

    /**
     * The hints are placed after a spacer so they stand apart from the description.
     */
    private void appendSelectionActionLore(List<String> desc) {
        this.appendLoreSpacing(desc);
        desc.add(Text.colorizeLegacy(MCCLang.get(MCCLang.LangKey.COSMETIC_SELECTION_LEFT_CLICK_EQUIP)));
        desc.add(Text.colorizeLegacy(MCCLang.get(MCCLang.LangKey.COSMETIC_SELECTION_RIGHT_CLICK_CUSTOMIZE)));
    }

    /**
     * A blank line is added only after a non-blank last line. This avoids a leading blank line on
     * empty lore and doubled blanks in a row.
     */
    private void appendLoreSpacing(List<String> desc) {
        if (desc.isEmpty()) {
            return;
        }

        final String lastLine = desc.get(desc.size() - 1);
        if (lastLine == null || lastLine.isBlank()) {
            return;
        }

        desc.add("");
    }

    public String getDisplayName() {
        return this.getDisplay();
    }

    /**
     * Returns the live description list, not a copy.
     */
    public Collection<String> getDescription() {
        return this.description;
    }

    public Pack getPack() {
        return this.mythicPack;
    }

    /**
     * Resolves the chroma to use when equipping this cosmetic from the selection menu.
     *
     * @param profile the profile equipping the cosmetic.
     * @return the resolved chroma, or {@code null} if the cosmetic is not colorable.
     */
    public Chroma resolveEquipColor(Profile profile) {
        // The order is the profile's last-used color for this cosmetic, then the configured Color,
        // then white.
        if (!this.colorable) {
            return null;
        }

        return profile.getLastUsedColor(this)
                .orElseGet(() -> this.color != null ? this.color : DEFAULT_EQUIP_COLOR);
    }

    /**
     * Equips this cosmetic from the normal selection menu, routing through the wardrobe mannequin when appropriate.
     *
     * @param profile the profile equipping the cosmetic.
     * @param player the player triggering the equip action.
     */
    public void equipFromSelection(Profile profile, Player player) {
        // Inside the wardrobe, the cosmetic goes on the mannequin at once, with no equip delay and
        // no change to the profile.
        if (this.manager.getWardrobeManager().isInWardrobe(player)) {
            final Mannequin mannequin = this.manager.getWardrobeManager().getMannequin(player);
            this.manager.equipMannequin(mannequin,
                    this.colorable
                            ? new EquippedCosmetic(this, this.resolveEquipColor(profile))
                            : new EquippedCosmetic(this));
            CommandHelper.sendSuccess(player,
                    MCCLang.get(MCCLang.LangKey.WARDROBE_SET_COSMETIC, this.getType(), this.getDisplay()));
        } else {
            // The color is resolved at click time, so a delayed equip uses the color chosen when
            // the player clicked.
            final Chroma equipColor = this.colorable ? this.resolveEquipColor(profile) : null;
            // With a positive equip delay, the equip is scheduled on the main thread. The success
            // message and inventory close still happen immediately.
            if (MCCosmeticsPlugin.inst().getConfiguration().getEquipDelay() > 0) {
                Schedulers.sync().runLater(() -> {
                    if (equipColor != null)
                        profile.equip(this, equipColor);
                    else
                        profile.equip(this);
                }, MCCosmeticsPlugin.inst().getConfiguration().getEquipDelay());
            } else {
                if (equipColor != null)
                    profile.equip(this, equipColor);
                else
                    profile.equip(this);
            }
            CommandHelper.sendSuccess(player, MCCLang.get(MCCLang.LangKey.COSMETIC_SET_YOUR, this.getType(), this.getDisplay()));
        }
        player.closeInventory();
    }

    @Override
    public boolean hasVariants() {
        return !this.variants.isEmpty();
    }

    @Override
    public Optional<CosmeticVariant> getVariant(String id) {
        // The id must be non-null, because the concurrent map rejects null keys.
        return Optional.ofNullable(this.variants.getOrDefault(id, null));
    }

    /**
     * Returns whether this cosmetic is considered unlocked by this plugin.
     * <p>
     * Operator unlock bypass does not affect this method.
     *
     * @param profile the profile being checked.
     * @return {@code true} when the player has this cosmetic in their unlocked cosmetics.
     */
    protected boolean isPluginUnlocked(CosmeticProfile profile) {
        // Plugin profiles are checked directly. Other profile types are mapped to the plugin
        // profile of their player, and a profile with no player counts as locked.
        if (profile instanceof Profile pluginProfile) {
            return pluginProfile.isUnlocked(this);
        }

        final var player = profile.getPlayer();
        if (player == null) {
            return false;
        }

        return MCCosmeticsPlugin.inst().getProfiles().getProfile(player).isUnlocked(this);
    }

    /**
     * Returns whether this cosmetic should be visually marked as locked.
     * <p>
     * For operators only the plugin's own unlock state is considered.
     *
     * @param profile the profile being checked.
     * @return {@code true} when the cosmetic should display a locked state.
     */
    protected boolean shouldShowAsLocked(CosmeticProfile profile) {
        // Operators see the plugin's own unlock state. Everyone else is checked through has, which
        // may include sources outside this plugin.
        final var player = profile.getPlayer();
        if (player != null && player.isOp()) {
            return !this.isPluginUnlocked(profile);
        }

        return !profile.has(this);
    }

    /**
     * A blank rarity display falls back to a title-cased key: "ultra_rare" becomes prefix + "Ultra
     * Rare". Empty pieces from repeated underscores are skipped.
     */
    private String getRarityLoreLine() {
        final String prefix = MCCosmeticsPlugin.inst().getConfiguration().getRarityPrefix();
        if (this.rarity.getDisplay() != null && !this.rarity.getDisplay().isBlank()) {
            return prefix + this.rarity.getDisplay();
        }

        final String[] words = this.rarityKey.replace('_', ' ').split(" ");
        final StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        for (String word : words) {
            if (word.isBlank()) {
                continue;
            }
            // A space goes in only once a word follows the prefix, so the first word sits right
            // after the prefix.
            if (builder.length() > prefix.length()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                builder.append(word.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return builder.toString();
    }

    /**
     * Entries are lowercased, and blank or unknown ones are skipped, with unknown ones warned. The
     * LinkedHashSet removes duplicates, but Set.copyOf's unmodifiable result does not keep their
     * order.
     */
    private Set<String> parseCategories() {
        final Set<String> parsed = new LinkedHashSet<>();
        for (String rawCategory : this.config.getStringList("Categories")) {
            if (rawCategory == null || rawCategory.isBlank()) {
                continue;
            }

            final String normalized = rawCategory.toLowerCase(Locale.ROOT);
            if (!MCCosmeticsPlugin.inst().getConfiguration().hasCategory(normalized)) {
                Log.warn("Ignoring unknown category '" + rawCategory + "' for cosmetic '" + this.id + "' in file '" + this.file.getName() + "'.");
                continue;
            }

            parsed.add(normalized);
        }
        return Set.copyOf(parsed);
    }

    @Override
    public String getPropertyNode() {
        // The node is the bare key, without namespace. Variants extend it with ".Variants." and
        // their own key.
        return this.key;
    }

    /**
     * Returns the default menu icon material used when the cosmetic does not provide a specific item override.
     *
     * @return the default menu material.
     */
    protected Material getDefaultMenuMaterial() {
        // EMERALD is the fallback when Material is missing or unknown, or when Item is set.
        return Material.EMERALD;
    }

    /**
     * Returns the default raw menu model override for this cosmetic, if any.
     *
     * @return the raw model override, or {@code null} if none is provided by default.
     */
    protected String getDefaultMenuModel() {
        // When null, a cosmetic without Model gets no item model from the canonical item step.
        return null;
    }
}
