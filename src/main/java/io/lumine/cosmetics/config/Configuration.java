/*
 * Reads the plugin's settings from a generated MythicConfig and turns the category, rarity and
 * customize-submenu sections into lookup maps keyed by lower-cased id. load has the file generator
 * produce the config, then builds categories, rarities and submenus in that order. Each builder
 * fills a fresh linked map and swaps in an unmodifiable view, so a later source overwrites an
 * earlier one with the same key. Most other public methods read one config path on demand with a
 * hard-coded default, so they depend on load having run, since config is null before that. Key
 * lookups lower-case their argument and fall back to a default rarity or a built-in category
 * rather than returning null.
 */
package io.lumine.cosmetics.config;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.currency.CurrencyType;
import io.lumine.cosmetics.storage.StorageDriver;
import io.lumine.cosmetics.types.chat.ChatColorFormatting;
import io.lumine.cosmetics.util.CosmeticsMenuPaths;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.bukkit.utils.serialize.Orient;
import io.lumine.mythic.bukkit.utils.storage.sql.SqlCredentials;
import io.lumine.mythic.core.config.MythicConfigImpl;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.Getter;

/**
 * Lombok adds getters for the instance fields; getConfig is written by hand below, so Lombok skips
 * that one.
 */
@Getter
public class Configuration extends ReloadableModule<MCCosmeticsPlugin> {

    /**
     * Null until load runs; every config-backed getter reads through it.
     */
    private MythicConfig config;

    /**
     * Becomes the only rarity when no definition parses, and its key names the default rarity when
     * the configured default is missing or unknown; weight 100 and no base prices.
     */
    private static final CosmeticRarity FALLBACK_RARITY = new CosmeticRarity("common", 100, "<gray>Common", Collections.emptyMap());
    /**
     * Returned by getCategory for null or unknown keys, so an undefined category reads as enabled
     * with display "Default".
     */
    private static final CosmeticCategory FALLBACK_CATEGORY = new CosmeticCategory("default", "Default", true);
    /**
     * Parsed by Orient.deserialize whenever the configured offset is absent, throws, or
     * deserializes to null.
     */
    private static final String DEFAULT_EMOTE_CAMERA_OFFSET = "0,1.45,-3.75,0,4.57";
    /**
     * Created and set to en-us once in the constructor; load does not touch it.
     */
    private MCCLang languageManager;

    private boolean allowingMetrics = true;

    /**
     * Empty until load; each load replaces the whole map instead of editing it.
     */
    private Map<String, CosmeticCategory> categories = Collections.emptyMap();
    private Map<String, CosmeticRarity> rarities = Collections.emptyMap();
    private Map<String, CustomizeSubMenuDefinition> customizeSubMenus = Collections.emptyMap();
    /**
     * Holds FALLBACK_RARITY until loadRarities resolves the configured default.
     */
    private CosmeticRarity defaultRarity = FALLBACK_RARITY;
    /**
     * Fetched once at construction and never refreshed by load.
     */
    private final Pack mythicPack;

    /**
     * config stays null here; only load fills it and the lookup maps.
     */
    public Configuration(MCCosmeticsPlugin plugin) {
        super(plugin, false);
        this.languageManager = new MCCLang(plugin);
        this.languageManager.setLanguage("en-us");
        this.mythicPack = MythicBukkit.inst().getPackManager().getInternalsPack();
    }

    @Override
    public void load(MCCosmeticsPlugin plugin) {
        Log.info("Loading Configuration...");

        // Must come first, because the three loaders below and every getter read from the config
        // this returns.
        this.config = new DefaultConfigFileGenerator(plugin).generateEnablePhaseFiles();
        this.loadCategories();
        this.loadRarities();
        this.loadCustomizeSubMenus();
    }

    /**
     * Nothing is released; the next load replaces config and all maps.
     */
    @Override
    public void unload() {

    }

    /**
     * Copies the plugin's pack folder list into a new ArrayList, so callers can change the result
     * without affecting the source.
     */
    public Collection<File> getPackFolders() {
        return Lists.newArrayList(getPlugin().getPaths().getPackFolders());
    }

    public StorageDriver getStorageType() {
        return config.getEnum("Configuration.Storage.Driver", StorageDriver.class, StorageDriver.JSON);
    }

    /**
     * Each field has its own default when its key is absent under Configuration.Storage, for
     * example port 3306 and address localhost.
     */
    public SqlCredentials getSqlCredentials() {
        MythicConfig storage = config.getNestedConfig("Configuration.Storage");
        return SqlCredentials.builder()
                .username(storage.getString("Username", "root"))
                .password(storage.getString("Password", "password"))
                .database(storage.getString("Database", "database"))
                .address(storage.getString("Address", "localhost"))
                .port(storage.getInteger("Port", 3306))
                .build();
    }

    public int getEquipDelay() {
        return config.getInteger("Configuration.General.EquipDelay", 5);
    }

    public CurrencyType getCurrencyType() {
        return config.getEnum("Configuration.Shop.CurrencyType", CurrencyType.class, CurrencyType.NATIVE);
    }

    public String getDefaultCurrencyName() {
        return config.getString("Configuration.Shop.DefaultCurrencyName", "Coins");
    }

    public boolean areShopHologramsEnabled() {
        return config.getBoolean("Configuration.Shop.Holograms.Enabled", true);
    }

    public double getShopHologramHeight() {
        return config.getDouble("Configuration.Shop.Holograms.Height", 2.6d);
    }

    /**
     * A missing or empty list yields the built-in six-line template, which is immutable because it
     * comes from List.of; a configured list is returned as read.
     */
    public List<String> getShopHologramLines() {
        List<String> lines = config.getStringList("Configuration.Shop.Holograms.Lines");
        if (lines == null || lines.isEmpty()) {
            return List.of(
                    "<yellow>{name}",
                    "<gray>{type}",
                    "{has-category}<gray>{category}",
                    "<gold>{price}",
                    "<gray>Stock: <white>{stock}",
                    "<gray>{status}"
            );
        }

        return lines;
    }

    /**
     * Same rule as getShopHologramLines: a missing or empty RefreshLines list gives the immutable
     * three-line default.
     */
    public List<String> getShopRefreshHologramLines() {
        List<String> lines = config.getStringList("Configuration.Shop.Holograms.RefreshLines");
        if (lines == null || lines.isEmpty()) {
            return List.of(
                    "<aqua>{group}",
                    "<gray>Next refresh: <white>{next_refresh}",
                    "<gray>In: <white>{countdown}"
            );
        }

        return lines;
    }

    public boolean isWardrobeEnabled() {
        return config.getBoolean("Configuration.Wardrobe.Enabled", true);
    }

    public boolean isInlineWardrobeAllowed() {
        return config.getBoolean("Configuration.Wardrobe.AllowInline", true);
    }

    public boolean isMountCommandEnabled() {
        return config.getBoolean("Configuration.Commands.Mount", true);
    }

    public boolean isPetCommandEnabled() {
        return config.getBoolean("Configuration.Commands.Pet", true);
    }

    public boolean isEmoteCommandEnabled() {
        return config.getBoolean("Configuration.Commands.Emote", true);
    }

    /**
     * Falls back to the default offset in two cases: deserialize returns null, or it throws
     * anything at all, in which case a warning naming the raw value is logged first.
     */
    public Orient getEmoteCameraOffset() {
        String raw = config.getString("Configuration.Emotes.CameraOffset", DEFAULT_EMOTE_CAMERA_OFFSET);
        try {
            Orient orient = Orient.deserialize(raw);
            return orient == null ? Orient.deserialize(DEFAULT_EMOTE_CAMERA_OFFSET) : orient;
        } catch (Throwable throwable) {
            Log.warn("Invalid emote camera offset '" + raw + "' in config-cosmetics.yml. Using " + DEFAULT_EMOTE_CAMERA_OFFSET + ".");
            return Orient.deserialize(DEFAULT_EMOTE_CAMERA_OFFSET);
        }
    }

    public int getWardrobeRadius() {
        return config.getInteger("Configuration.Wardrobe.Radius", 8);
    }

    public boolean isShowingRarity() {
        return config.getBoolean("Configuration.Rarities.ShowRarity", false);
    }

    public String getRarityPrefix() {
        return config.getString("Configuration.Rarities.RarityPrefix", "");
    }

    public MythicConfig getConfig() {
        return this.config;
    }

    /**
     * These four pass any key straight to the config with the caller's default, for paths that
     * have no dedicated getter.
     */
    public String getString(String key, String def) {
        return this.config.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return this.config.getBoolean(key, def);
    }

    public int getInteger(String key, int def) {
        return this.config.getInteger(key, def);
    }

    public double getDouble(String key, double def) {
        return this.config.getDouble(key, def);
    }

    /**
     * Reads the Configuration.ChatColor section through getDefaultColorMarkdown, with white as the
     * last fallback.
     */
    public String getDefaultChatColorMarkdown() {
        return getDefaultColorMarkdown("Configuration.ChatColor", "#FFFFFF");
    }

    public String getDefaultShoutColorMarkdown() {
        return getDefaultColorMarkdown("Configuration.ShoutColor", "#FFFFFF");
    }

    public String getDefaultChatColorItemModel() {
        return config.getString("Configuration.ChatColor.DefaultItemModel", "mythic:item/ui/dye_swatch");
    }

    public String getDefaultShoutColorItemModel() {
        return config.getString("Configuration.ShoutColor.DefaultItemModel", "mythic:item/ui/dye_swatch");
    }

    /**
     * Expects three space-separated numbers, for example "0 0.5 -0.2" gives {0, 0.5, -0.2};
     * otherwise parseTranslation keeps zeros.
     */
    public float[] getBackWearerOffset() {
        return parseTranslation(config.getString("Configuration.Backs.WearerOffset", "0 0 0"), 0.0f, 0.0f, 0.0f);
    }

    /**
     * Replaces a null list with an immutable empty one, so callers can iterate without a null
     * check.
     */
    public List<String> getStringList(String key) {
        List<String> values = this.config.getStringList(key);
        return values == null ? Collections.emptyList() : values;
    }

    /**
     * Null and unknown keys both give defaultRarity; matching ignores case because keys were
     * stored lower-cased, so "EPIC" finds "epic".
     */
    public CosmeticRarity getRarity(String key) {
        if (key == null) {
            return this.defaultRarity;
        }

        return this.rarities.getOrDefault(key.toLowerCase(Locale.ROOT), this.defaultRarity);
    }

    /**
     * Unlike getCategory, this reports whether the key was actually defined, since getCategory
     * hides unknown keys behind FALLBACK_CATEGORY.
     */
    public boolean hasCategory(String key) {
        return key != null && this.categories.containsKey(key.toLowerCase(Locale.ROOT));
    }

    public CosmeticCategory getCategory(String key) {
        if (key == null) {
            return FALLBACK_CATEGORY;
        }

        return this.categories.getOrDefault(key.toLowerCase(Locale.ROOT), FALLBACK_CATEGORY);
    }

    /**
     * Null or unknown keys count as enabled, because they resolve to FALLBACK_CATEGORY.
     */
    public boolean isCategoryEnabled(String key) {
        return getCategory(key).isEnabled();
    }

    /**
     * Looks up the upper-cased type in the rarity chosen by getRarity, so type "hat" with rarity
     * "EPIC" reads key HAT from rarity epic. Returns -1 when there is no entry, the same marker
     * parsePrice uses for invalid prices. cosmeticType must not be null.
     */
    public double getBasePrice(String cosmeticType, String rarityKey) {
        return getRarity(rarityKey).getBasePrices().getOrDefault(cosmeticType.toUpperCase(Locale.ROOT), -1.0d);
    }

    /**
     * Each reinstall method builds a fresh generator and returns the int it reports; none of them
     * calls load, so current settings stay as they are until the next load.
     */
    public int reinstallInternalAssets() {
        return new DefaultConfigFileGenerator(getPlugin()).reinstallInternalAssets();
    }

    public int reinstallConfigFiles() {
        return new DefaultConfigFileGenerator(getPlugin()).reinstallConfigFiles();
    }

    public int reinstallExamplePackFiles() {
        return new DefaultConfigFileGenerator(getPlugin()).reinstallExamplePackFiles();
    }

    /**
     * Sources are read in this order: the main config, then for each pack its
     * cosmetic-categories.yml followed by category nodes under its cosmetics folder. putCategory
     * lets a later definition replace an earlier one. A key keeps the map position of its first
     * appearance, because LinkedHashMap keeps insertion order when a key is re-put.
     */
    private void loadCategories() {
        Map<String, CosmeticCategory> loadedCategories = Maps.newLinkedHashMap();

        // The source label only appears in duplicate-key warnings.
        loadCategoriesFromConfig(loadedCategories, config.getNestedConfig("Configuration.Categories"), "main config");
        for (File packFolder : getPackFolders()) {
            loadCategoriesFromPackFile(loadedCategories, new File(packFolder, "cosmetic-categories.yml"), packFolder.getName() + "/cosmetic-categories.yml");
            loadTypedCategoriesFromCosmeticsFolder(loadedCategories, new File(packFolder, "cosmetics"), packFolder.getName());
        }

        this.categories = Collections.unmodifiableMap(loadedCategories);
    }

    /**
     * Packs with no category file, or with a directory of that name, are skipped without a
     * warning.
     */
    private void loadCategoriesFromPackFile(Map<String, CosmeticCategory> loadedCategories, File categoryFile, String source) {
        if (!categoryFile.exists() || !categoryFile.isFile()) {
            return;
        }

        loadCategoriesFromConfig(loadedCategories, new MythicConfigImpl(categoryFile), source);
    }

    /**
     * Scans every YAML file under the folder recursively. Only top-level nodes whose Type equals
     * "category", ignoring case, become categories, so other entries in the same files are passed
     * over.
     */
    private void loadTypedCategoriesFromCosmeticsFolder(Map<String, CosmeticCategory> loadedCategories, File cosmeticsFolder, String packName) {
        if (!cosmeticsFolder.exists() || !cosmeticsFolder.isDirectory()) {
            return;
        }

        for (File file : getYamlFiles(cosmeticsFolder)) {
            MythicConfigImpl config = new MythicConfigImpl(file);
            for (String node : config.getKeys("")) {
                MythicConfig nodeConfig = config.getNestedConfig(node);
                String type = nodeConfig.getString("Type", null);
                if (type == null || !type.equalsIgnoreCase("category")) {
                    continue;
                }

                String normalizedKey = node.toLowerCase(Locale.ROOT);
                String display = nodeConfig.getString("Display", prettifyCategory(normalizedKey));
                boolean enabled = nodeConfig.getBoolean("Enabled", true);
                // The warning label is the pack name plus the file's path inside the cosmetics
                // folder, for example "mypack/hats/cap.yml".
                putCategory(loadedCategories, normalizedKey, new CosmeticCategory(normalizedKey, display, enabled), packName + "/" + relativePath(cosmeticsFolder, file));
            }
        }
    }

    /**
     * Each top-level key is one category; Display defaults to the prettified key and Enabled
     * defaults to true. Keys are lower-cased, so "Hats" and "hats" collide and the later one wins.
     */
    private void loadCategoriesFromConfig(Map<String, CosmeticCategory> loadedCategories, MythicConfig categoryConfig, String source) {
        for (String node : categoryConfig.getKeys("")) {
            String normalizedKey = node.toLowerCase(Locale.ROOT);
            String display = categoryConfig.getString(node + ".Display", prettifyCategory(normalizedKey));
            boolean enabled = categoryConfig.getBoolean(node + ".Enabled", true);
            putCategory(loadedCategories, normalizedKey, new CosmeticCategory(normalizedKey, display, enabled), source);
        }
    }

    /**
     * Reads Definitions as a list of maps. Entries without a Key are skipped with a warning; a
     * repeated key replaces the earlier entry but keeps its first map position.
     */
    private void loadRarities() {
        Map<String, CosmeticRarity> loadedRarities = Maps.newLinkedHashMap();
        List<MythicConfig> rarityDefinitions = config.getConfigurationList("Configuration.Rarities.Definitions");

        // A missing Definitions list is treated like an empty one and ends in the fallback below.
        if (rarityDefinitions != null) {
            for (MythicConfig entry : rarityDefinitions) {
                String key = entry.getString("Key", null);
                if (key == null || key.isBlank()) {
                    Log.warn("Ignoring cosmetic rarity entry without a Key.");
                    continue;
                }

                String normalizedKey = key.toLowerCase(Locale.ROOT);
                // Weight and Prices are taken as raw values so the parsers can accept numbers,
                // numeric strings or, for prices, a map.
                double weight = parseWeight(entry.getRootConfiguration().get("Weight"), normalizedKey);
                // Display may stay null when the entry has none.
                String display = entry.getString("Display", null);
                Map<String, Double> basePrices = parseBasePrices(entry.getRootConfiguration().get("Prices"), normalizedKey);

                if (loadedRarities.containsKey(normalizedKey)) {
                    Log.warn("Duplicate cosmetic rarity key '" + normalizedKey + "' found. Replacing the previous definition.");
                }

                loadedRarities.put(normalizedKey, new CosmeticRarity(normalizedKey, weight, display, basePrices));
            }
        }

        // Ensures at least one rarity exists, so the default resolution below always has something
        // to pick.
        if (loadedRarities.isEmpty()) {
            Log.warn("No cosmetic rarities were defined. Falling back to the built-in 'common' rarity.");
            loadedRarities.put(FALLBACK_RARITY.getKey(), FALLBACK_RARITY);
        }

        this.rarities = Collections.unmodifiableMap(loadedRarities);

        // For example, Default "Rare" with no "rare" definition logs a warning and uses a loaded
        // "common" entry if there is one, otherwise FALLBACK_RARITY itself.
        String configuredDefault = config.getString("Configuration.Rarities.Default", FALLBACK_RARITY.getKey());
        // The null guard keeps toLowerCase from failing on an explicit null value.
        String normalizedDefault = configuredDefault == null ? FALLBACK_RARITY.getKey() : configuredDefault.toLowerCase(Locale.ROOT);
        if (!loadedRarities.containsKey(normalizedDefault)) {
            Log.warn("Configured default cosmetic rarity '" + configuredDefault + "' does not exist. Using '" + FALLBACK_RARITY.getKey() + "' instead.");
            this.defaultRarity = loadedRarities.getOrDefault(FALLBACK_RARITY.getKey(), FALLBACK_RARITY);
            return;
        }

        this.defaultRarity = loadedRarities.get(normalizedDefault);
    }

    /**
     * Each listed id becomes a definition whose path comes from CosmeticsMenuPaths.categoryPath.
     * Null or blank ids are skipped, and a repeated id overwrites the earlier one.
     */
    private void loadCustomizeSubMenus() {
        Map<String, CustomizeSubMenuDefinition> loadedSubMenus = Maps.newLinkedHashMap();

        List<String> configuredSubMenus = config.getStringList("Configuration.Menus.SubMenus");
        for (String node : configuredSubMenus) {
            if (node == null || node.isBlank()) {
                continue;
            }

            String normalizedId = node.toLowerCase(Locale.ROOT);
            String menuPath = CosmeticsMenuPaths.categoryPath(normalizedId);
            // Backslashes become slashes and a trailing ".yml" is dropped, so a returned
            // "menus\\hats.yml" becomes "menus/hats".
            menuPath = menuPath.replace('\\', '/');
            // The suffix check is case-sensitive and only matches ".yml"; ".YML" or ".yaml" stays
            // on the path.
            if (menuPath.endsWith(".yml")) {
                menuPath = menuPath.substring(0, menuPath.length() - 4);
            }

            loadedSubMenus.put(normalizedId, new CustomizeSubMenuDefinition(normalizedId, menuPath));
        }

        this.customizeSubMenus = Collections.unmodifiableMap(loadedSubMenus);
    }

    /**
     * The new category replaces any earlier one with the same key. A warning is logged only when
     * display or enabled state differs, so an identical redefinition overwrites quietly.
     */
    private void putCategory(Map<String, CosmeticCategory> loadedCategories, String normalizedKey, CosmeticCategory category, String source) {
        CosmeticCategory existing = loadedCategories.get(normalizedKey);
        if (existing != null && (!existing.getDisplay().equals(category.getDisplay()) || existing.isEnabled() != category.isEnabled())) {
            Log.warn("Duplicate cosmetic category key '" + normalizedKey + "' found in " + source + ". Replacing the previous definition.");
        }

        loadedCategories.put(normalizedKey, category);
    }

    /**
     * Negative values are clamped to 0, so -5 gives 0 and "2.5" gives 2.5. Missing, blank or other
     * types give 0 without a warning; only unparsable strings warn.
     */
    private double parseWeight(Object value, String key) {
        if (value instanceof Number number) {
            return Math.max(0.0, number.doubleValue());
        }

        if (value instanceof String string && !string.isBlank()) {
            try {
                return Math.max(0.0, Double.parseDouble(string));
            } catch (NumberFormatException ex) {
                Log.warn("Invalid weight '" + string + "' for cosmetic rarity '" + key + "'. Using 0.");
                return 0.0;
            }
        }

        return 0.0;
    }

    /**
     * Anything other than a map gives no prices. Keys are turned into strings and upper-cased to
     * match getBasePrice's lookup, so "hat: 50" is stored as HAT -> 50.0; keys that differ only by
     * case keep the one iterated last.
     */
    private Map<String, Double> parseBasePrices(Object value, String rarityKey) {
        if (!(value instanceof Map<?, ?> priceMap)) {
            return Collections.emptyMap();
        }

        Map<String, Double> prices = Maps.newLinkedHashMap();
        for (Map.Entry<?, ?> entry : priceMap.entrySet()) {
            String rawType = stringify(entry.getKey());
            if (rawType == null || rawType.isBlank()) {
                Log.warn("Ignoring cosmetic price entry without a type for rarity '" + rarityKey + "'.");
                continue;
            }

            String normalizedType = rawType.toUpperCase(Locale.ROOT);
            prices.put(normalizedType, parsePrice(entry.getValue(), rarityKey, normalizedType));
        }

        return prices;
    }

    /**
     * Returns -1 for anything that is not a usable price: negative values, blank or unparsable
     * strings, and other types. Only unparsable strings log a warning.
     */
    private double parsePrice(Object value, String rarityKey, String cosmeticType) {
        if (value instanceof Number number) {
            return normalizePrice(number.doubleValue());
        }

        if (value instanceof String string && !string.isBlank()) {
            try {
                return normalizePrice(Double.parseDouble(string));
            } catch (NumberFormatException ex) {
                Log.warn("Invalid price '" + string + "' for cosmetic type '" + cosmeticType + "' in rarity '" + rarityKey + "'. Using -1.");
                return -1.0;
            }
        }

        return -1.0;
    }

    /**
     * Folds every negative price into the single marker -1, so -20 becomes -1 while 0 stays 0 as a
     * valid free price.
     */
    private double normalizePrice(double value) {
        return value < 0.0 ? -1.0 : value;
    }

    /**
     * Null stays null, so the caller's blank check can reject a missing key.
     */
    private String stringify(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Underscores and hyphens become word breaks, and each word gets a capital first letter with
     * the rest lower-cased, so "back_items" becomes "Back Items". If no word remains, as with
     * "__", the raw key is returned.
     */
    private String prettifyCategory(String key) {
        String[] words = key.replace('_', ' ').replace('-', ' ').split("\\s+");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.isBlank()) {
                continue;
            }

            if (!builder.isEmpty()) {
                builder.append(' ');
            }

            builder.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                builder.append(word.substring(1).toLowerCase(Locale.ROOT));
            }
        }

        return builder.isEmpty() ? key : builder.toString();
    }

    /**
     * The LinkedHashSet keeps each file once, in the order listFiles returned them.
     */
    private Collection<File> getYamlFiles(File root) {
        Collection<File> files = new LinkedHashSet<>();
        collectYamlFiles(root, files);
        return files;
    }

    /**
     * listFiles returns null for a non-directory or an unreadable folder, and that branch is then
     * skipped. The extension match ignores case.
     */
    private void collectYamlFiles(File folder, Collection<File> files) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }

        for (File child : children) {
            if (child.isDirectory()) {
                collectYamlFiles(child, files);
                continue;
            }

            String name = child.getName().toLowerCase(Locale.ROOT);
            if (name.endsWith(".yml") || name.endsWith(".yaml")) {
                files.add(child);
            }
        }
    }

    /**
     * Both paths are made absolute and normalized before relativize, so the result is relative to
     * the cosmetics folder and uses forward slashes.
     */
    private String relativePath(File root, File file) {
        return root.toPath().toAbsolutePath().normalize().relativize(file.toPath().toAbsolutePath().normalize()).toString().replace('\\', '/');
    }

    /**
     * Needs exactly three whitespace-separated tokens after trimming; null, blank or any other
     * count returns the defaults unchanged.
     */
    private float[] parseTranslation(String translation, float defaultX, float defaultY, float defaultZ) {
        float[] values = new float[] { defaultX, defaultY, defaultZ };
        if (translation == null || translation.isBlank()) {
            return values;
        }

        String[] parts = translation.trim().split("\\s+");
        if (parts.length != 3) {
            return values;
        }

        try {
            values[0] = Float.parseFloat(parts[0]);
            values[1] = Float.parseFloat(parts[1]);
            values[2] = Float.parseFloat(parts[2]);
        } catch (NumberFormatException ignored) {
        }

        return values;
    }

    /**
     * DefaultColorHex falls back to DefaultColor, which falls back to fallbackHex.
     * DefaultColorMarkdown has no default, and ChatColorFormatting.resolveColorMarkdown decides
     * between it and the hex value.
     */
    private String getDefaultColorMarkdown(String path, String fallbackHex) {
        String legacyColor = config.getString(path + ".DefaultColor", fallbackHex);
        String configuredHex = config.getString(path + ".DefaultColorHex", legacyColor);
        String configuredMarkdown = config.getString(path + ".DefaultColorMarkdown", null);
        return ChatColorFormatting.resolveColorMarkdown(configuredMarkdown, configuredHex);
    }

    /**
     * id is the lower-cased submenu name; menuPath uses slashes and has no ".yml" suffix.
     */
    public record CustomizeSubMenuDefinition(String id, String menuPath) {}
}
