/*
 * Loads shop bundle definitions from every pack's YAML into a map keyed by lowercased id and
 * answers lookups from it. load clears the map, then reads each pack's cosmetic-bundles.yml and
 * cosmetic-packages.yml, followed by every YAML file under the pack's cosmetics folder. Each
 * top-level node must pass shouldLoadNode, is turned into a ShopBundle by buildBundle, which
 * resolves rarity, categories and content cosmetics against the plugin configuration, and is
 * stored, with a later duplicate id replacing the earlier one. The package accessors are aliases
 * of the bundle ones.
 */
package io.lumine.cosmetics.shops;

import com.google.common.collect.Maps;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.config.CosmeticRarity;
import io.lumine.cosmetics.util.CosmeticUnlocks;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.config.MythicConfigImpl;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class ShopBundleRegistry extends ReloadableModule<MCCosmeticsPlugin> {
    /**
     * Keys are lowercased ids, so lookups through getBundle ignore case.
     */
    private final Map<String, ShopBundle> bundles = Maps.newConcurrentMap();

    public ShopBundleRegistry(MCCosmeticsPlugin plugin) {
        super(plugin, false);
    }

    @Override
    public void load(MCCosmeticsPlugin plugin) {
        // Clearing first makes a reload drop bundles whose definitions no longer exist.
        this.bundles.clear();

        for (Pack pack : MythicBukkit.inst().getPackManager().getPacks()) {
            // Top-level files use the one-argument overload, so their nodes load unless an
            // explicit Type names something other than a bundle or package.
            loadPackFile(pack.getPackFolder("cosmetic-bundles.yml"));
            loadPackFile(pack.getPackFolder("cosmetic-packages.yml"));

            File cosmeticsFolder = pack.getPackFolder("cosmetics");
            // Packs without a cosmetics directory contribute only the two top-level files.
            if (!cosmeticsFolder.exists() || !cosmeticsFolder.isDirectory()) {
                continue;
            }

            for (File file : getYamlFiles(cosmeticsFolder)) {
                // Passing the cosmetics root enables the folder-based type fallback in
                // shouldLoadNode.
                loadPackFile(cosmeticsFolder, file);
            }
        }

        Log.info("Loaded " + this.bundles.size() + " shop bundles.");
    }

    public void unload() {
        this.bundles.clear();
    }

    public Optional<ShopBundle> getBundle(String id) {
        // A null id yields an empty Optional instead of failing; the id is lowercased to match the
        // stored keys.
        return Optional.ofNullable(id == null ? null : this.bundles.get(id.toLowerCase(Locale.ROOT)));
    }

    public java.util.Collection<ShopBundle> getAllBundles() {
        // Returns the live values view, so it reflects later loads and clears.
        return this.bundles.values();
    }

    public Optional<ShopBundle> getPackage(String id) {
        return getBundle(id);
    }

    public java.util.Collection<ShopBundle> getAllPackages() {
        return getAllBundles();
    }

    private void loadPackFile(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return;
        }
        // A null root marks a dedicated bundle file, where nodes without a Type are accepted.
        loadPackFile(null, file);
    }

    private void loadPackFile(File cosmeticsRoot, File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return;
        }

        MythicConfigImpl config = new MythicConfigImpl(file);
        // Each top-level key is a candidate bundle id.
        for (String node : config.getKeys("")) {
            MythicConfig nodeConfig = config.getNestedConfig(node);
            if (!shouldLoadNode(cosmeticsRoot, file, nodeConfig)) {
                continue;
            }

            ShopBundle shopBundle = buildBundle(node, nodeConfig, file);
            if (shopBundle == null) {
                continue;
            }

            String normalizedId = shopBundle.getId().toLowerCase(Locale.ROOT);
            // Ids collide case-insensitively across all files of all packs, and the last one read
            // wins.
            if (this.bundles.containsKey(normalizedId)) {
                Log.warn("Duplicate shop bundle id '" + shopBundle.getId() + "' found in " + file.getPath() +
                        ". Replacing the previous definition.");
            }
            this.bundles.put(normalizedId, shopBundle);
        }
    }

    private boolean shouldLoadNode(File cosmeticsRoot, File file, MythicConfig nodeConfig) {
        String explicitType = nodeConfig.getString("Type", null);
        // An explicit Type decides alone: "Bundle" or "PACKAGE" load in any case, while any other
        // value, such as a cosmetic type, is skipped.
        if (explicitType != null && !explicitType.isBlank()) {
            String normalizedType = explicitType.toLowerCase(Locale.ROOT);
            return normalizedType.equals("bundle") || normalizedType.equals("package");
        }

        // Without a Type, nodes in dedicated bundle files always load, while nodes in the
        // cosmetics tree load only when some folder under the root is named bundles or packages.
        if (cosmeticsRoot == null) {
            return true;
        }

        String fallbackType = resolveLegacyTypeFromPath(cosmeticsRoot, file);
        return fallbackType != null;
    }

    private String resolveLegacyTypeFromPath(File cosmeticsRoot, File file) {
        try {
            Path rootPath = cosmeticsRoot.toPath().toAbsolutePath().normalize();
            Path parentPath = file.getParentFile().toPath().toAbsolutePath().normalize();
            // Files outside the root never match.
            if (!parentPath.startsWith(rootPath)) {
                return null;
            }
            Path relativeParent = rootPath.relativize(parentPath);
            // Checks every folder between root and file, e.g. cosmetics/hats/bundles/x.yml yields
            // "bundles", while a file directly in the root matches nothing.
            for (Path part : relativeParent) {
                String folderName = part.toString().toLowerCase(Locale.ROOT);
                if (folderName.equals("bundles") || folderName.equals("packages")) {
                    return folderName;
                }
            }
        } catch (IllegalArgumentException ignored) {
            return null;
        }
        return null;
    }

    private java.util.Collection<File> getYamlFiles(File root) {
        // The set keeps discovery order, but File.listFiles guarantees no ordering, so which
        // duplicate wins can differ between systems.
        Set<File> files = new java.util.LinkedHashSet<>();
        collectYamlFiles(root, files);
        return files;
    }

    private void collectYamlFiles(File folder, Set<File> files) {
        File[] children = folder.listFiles();
        // listFiles returns null for unreadable folders or on I/O errors; such folders are
        // skipped.
        if (children == null) {
            return;
        }

        for (File child : children) {
            if (child.isDirectory()) {
                collectYamlFiles(child, files);
                continue;
            }

            String name = child.getName().toLowerCase(Locale.ROOT);
            // Extension matching ignores case, so ".YML" files count too.
            if (name.endsWith(".yml") || name.endsWith(".yaml")) {
                files.add(child);
            }
        }
    }

    private ShopBundle buildBundle(String id, MythicConfig config, File file) {
        // Display falls back to the node id.
        String display = config.getString("Display", id);
        // The rarity key defaults to the configured default rarity and is lowercased before
        // lookup.
        String rarityKey = config.getString("Rarity", getPlugin().getConfiguration().getDefaultRarity().getKey())
                .toLowerCase(Locale.ROOT);
        CosmeticRarity rarity = getPlugin().getConfiguration().getRarity(rarityKey);
        // A set Weight is clamped at zero, e.g. -5 becomes 0; an unset Weight stays null so the
        // bundle takes its rarity's weight.
        Double weightOverride = config.isSet("Weight") ? Math.max(0D, config.getDouble("Weight", rarity.getWeight())) : null;

        double configuredPrice = config.getDouble("Price", -1D);
        // Any negative or missing price becomes -1, e.g. -3 turns into -1.
        double price = configuredPrice < 0 ? -1D : configuredPrice;

        Set<String> categories = new LinkedHashSet<>();
        for (String rawCategory : config.getStringList("Categories")) {
            if (rawCategory == null || rawCategory.isBlank()) {
                continue;
            }

            String normalized = rawCategory.toLowerCase(Locale.ROOT);
            // Unknown categories are logged and dropped rather than rejecting the bundle.
            if (!getPlugin().getConfiguration().hasCategory(normalized)) {
                Log.warn("Ignoring unknown category '" + rawCategory + "' for shop bundle '" + id + "' in " +
                        file.getPath() + ".");
                continue;
            }

            categories.add(normalized);
        }

        Map<String, List<Cosmetic>> contents = new LinkedHashMap<>();
        for (String type : config.getKeys("Contents")) {
            List<String> rawCosmetics = config.getStringList("Contents." + type);
            List<Cosmetic> resolved = new ArrayList<>();
            for (String cosmeticId : rawCosmetics) {
                // Each id is looked up under its section's type key; unknown ones are warned about
                // and skipped.
                Cosmetic cosmetic = CosmeticUnlocks.findCosmetic(getPlugin(), type, cosmeticId).orElse(null);
                if (cosmetic == null) {
                    Log.warn("Ignoring unknown cosmetic '" + type + ":" + cosmeticId + "' for shop bundle '" + id +
                            "' in " + file.getPath() + ".");
                    continue;
                }
                resolved.add(cosmetic);
            }
            // Types left with no resolvable cosmetics are omitted entirely.
            if (!resolved.isEmpty()) {
                contents.put(type.toUpperCase(Locale.ROOT), resolved);
            }
        }

        // A bundle with nothing to sell is rejected; returning null makes the loader skip it.
        if (contents.isEmpty()) {
            Log.warn("Skipping shop bundle '" + id + "' in " + file.getPath() + " because it has no valid contents.");
            return null;
        }

        return new ShopBundle(id, display, rarity, weightOverride, price, categories, contents);
    }
}
