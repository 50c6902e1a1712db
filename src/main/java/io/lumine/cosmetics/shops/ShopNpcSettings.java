/*
 * Loads cosmetic shop NPC definitions and the shop groups they draw from out of YAML, keeps them
 * in two concurrent maps keyed by lower-cased id, and writes edits back to the YAML files. load
 * clears both maps, migrates the legacy folder, seeds a default file, then loads groups before
 * shops, because a shop that names a group is dropped unless that group is already in the map.
 * Groups come from the main configuration and then from each pack, and a later group id replaces
 * an earlier one with a warning. The write methods find a shop's key in the top-level YAML files
 * of the shops folder, change it and save. The maps themselves change only on load or unload.
 */
package io.lumine.cosmetics.shops;

import com.google.common.collect.Maps;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.util.CosmeticUnlocks;
import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.files.Files;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.bukkit.utils.serialize.Orient;
import io.lumine.mythic.bukkit.utils.serialize.Point;
import io.lumine.mythic.core.config.MythicConfigImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;
import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;

public class ShopNpcSettings extends ReloadableModule<MCCosmeticsPlugin> {

    /**
     * Name of the file inside the shops folder that saveShop writes to, whichever file the shop
     * was first defined in.
     */
    private static final String GENERATED_FILE_NAME = "created-shops.yml";
    /**
     * Shops keyed by their config key lower-cased with the default locale. getShop lower-cases the
     * same way so lookups match regardless of case.
     */
    private final Map<String, ShopNpcDefinition> shops = Maps.newConcurrentMap();
    /**
     * Groups keyed by id lower-cased with Locale.ROOT. buildShop checks this map, so it must be
     * filled before any shop is built.
     */
    private final Map<String, ShopNpcGroup> groups = Maps.newConcurrentMap();

    public ShopNpcSettings(MCCosmeticsPlugin plugin) {
        super(plugin, false);
        // The settings are loaded as soon as the module is built, so getters return data right
        // after construction.
        load(plugin);
    }

    @Override
    public void load(MCCosmeticsPlugin plugin) {
        // Both maps are emptied first so a reload drops shops and groups whose entries were
        // deleted from disk.
        shops.clear();
        groups.clear();
        File configFolder = getConfigFolder();
        File legacyFolder = new File(plugin.getMythicDataFolder(), "config/shops");
        // Migration runs before the existence check below. Once legacy files have been copied, the
        // new folder exists and the default shop file is not written over them.
        migrateLegacyFolder(legacyFolder, configFolder);

        // The bundled default-shop.yml is only seeded when the folder is missing, so a user who
        // deletes it from an existing folder does not get it back.
        if (!configFolder.exists()) {
            configFolder.mkdirs();
            plugin.saveResource("config/cosmetics/shops/default-shop.yml", new File(configFolder, "default-shop.yml"), false);
        }

        // Groups must come first: buildShop rejects any shop whose Group id is not yet in the
        // groups map.
        loadGroups();

        if (configFolder.isDirectory()) {
            // Each YAML file is read in turn. A shop id that shows up in two files keeps whichever
            // is read last, with no warning.
            for (File file : Files.getAllYaml(configFolder.getAbsolutePath())) {
                this.loadShops(file);
            }
        }

        Log.info("Loaded " + this.shops.size() + " cosmetic shop NPCs across " + this.groups.size() + " shop groups.");
    }

    public void unload() {
        this.shops.clear();
        this.groups.clear();
    }

    public Optional<ShopNpcDefinition> getShop(String id) {
        // A null id gives an empty Optional rather than a map lookup with a null key.
        return Optional.ofNullable(id == null ? null : this.shops.get(id.toLowerCase()));
    }

    public Collection<ShopNpcDefinition> getAllShops() {
        // Returns the live values view of the concurrent map, so callers see entries change on a
        // later load or unload.
        return this.shops.values();
    }

    public Optional<ShopNpcGroup> getGroup(String id) {
        return Optional.ofNullable(id == null ? null : this.groups.get(id.toLowerCase(Locale.ROOT)));
    }

    public Collection<ShopNpcGroup> getAllGroups() {
        return this.groups.values();
    }

    /**
     * Always writes to created-shops.yml at the top level of the shops folder, keyed by the shop's
     * id as given. A missing file loads as an empty configuration and is created on save. Exactly
     * one of Bundle, Type plus Cosmetic, or neither is written.
     */
    public void saveShop(ShopNpcDefinition definition) {
        File file = new File(this.getConfigFolder(), GENERATED_FILE_NAME);
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        String path = definition.getId();
        config.set(path + ".Location", Point.of(definition.getLocation()).serializeShortForm());
        config.set(path + ".Group", definition.getGroupId());
        // Null removes the key, so a shop without its own AllowedTypes falls back to whatever
        // buildShop does with an empty list.
        config.set(path + ".AllowedTypes", definition.hasAllowedTypeOverride() ? definition.getAllowedTypes().stream().toList() : null);
        config.set(path + ".BundleMode", definition.getBundleModeOverride() == null ? null : definition.getBundleModeOverride().name());
        // The legacy PackageMode and DisplayNodes keys are cleared on every save so only the
        // current key names are left behind.
        config.set(path + ".PackageMode", null);
        config.set(path + ".ExtraDisplayNodes", this.serializeDisplayNodes(definition.getDisplayNodes()));
        config.set(path + ".DisplayNodes", null);
        this.saveStock(config, path, definition.getStockRules());
        if (definition.getShopBundle() != null) {
            config.set(path + ".Bundle", definition.getShopBundle().getId());
            // Package must be cleared alongside Bundle. buildShop reads Package as a fallback for
            // Bundle, so a stale value could turn a cosmetic shop into a bundle shop, or make it
            // rejected for mixing Bundle with Type and Cosmetic.
            config.set(path + ".Package", null);
            config.set(path + ".Type", null);
            config.set(path + ".Cosmetic", null);
        } else if (definition.getCosmetic() != null) {
            config.set(path + ".Bundle", null);
            config.set(path + ".Package", null);
            config.set(path + ".Type", definition.getCosmetic().getType());
            config.set(path + ".Cosmetic", definition.getCosmetic().getId());
        } else {
            config.set(path + ".Bundle", null);
            config.set(path + ".Package", null);
            config.set(path + ".Type", null);
            config.set(path + ".Cosmetic", null);
        }

        // A failed write is turned into an unchecked exception. The caller sees the failure and
        // the in-memory maps are untouched either way.
        try {
            config.save(file);
        } catch (IOException ex) {
            throw new IllegalStateException("Could not save cosmetic shop NPC '" + definition.getId() + "'.", ex);
        }
    }

    /**
     * Removes the matching top-level key from every YAML file in the shops folder, not only the
     * first, so duplicates spread over several files all go. The match ignores case and subfolders
     * are not searched. Returns true if at least one file was changed and saved.
     */
    public boolean removeShop(String id) {
        String normalizedId = id.toLowerCase();
        boolean removed = false;
        File configFolder = this.getConfigFolder();
        if (!configFolder.isDirectory()) {
            return false;
        }
        // The suffix filter is case-sensitive, so a file ending in ".YML" is skipped here even
        // though getYamlFiles would accept it.
        File[] yamlFiles = configFolder.listFiles((dir, name) -> name.endsWith(".yml") || name.endsWith(".yaml"));
        if (yamlFiles == null) {
            return false;
        }

        for (File file : yamlFiles) {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
            String matchedKey = null;
            for (String key : config.getKeys(false)) {
                if (key.equalsIgnoreCase(normalizedId)) {
                    matchedKey = key;
                    break;
                }
            }
            if (matchedKey == null) {
                continue;
            }

            // Setting a key to null deletes the whole shop section, including its Stock and
            // display nodes.
            config.set(matchedKey, null);
            try {
                config.save(file);
                removed = true;
            } catch (IOException ex) {
                throw new IllegalStateException("Could not remove cosmetic shop NPC '" + id + "' from '" + file.getName() + "'.", ex);
            }
        }

        return removed;
    }

    public boolean updateShopLocation(String id, Location location) {
        return this.updateShop(id, (config, path) -> {
            config.set(path + ".Location", Point.of(location).serializeShortForm());
        });
    }

    /**
     * A null or empty collection removes the key rather than writing an empty list. The copy into
     * an ArrayList gives the YAML writer a plain list.
     */
    public boolean updateShopAllowedTypes(String id, Collection<String> allowedTypes) {
        return this.updateShop(id, (config, path) -> {
            config.set(path + ".AllowedTypes", allowedTypes == null || allowedTypes.isEmpty() ? null : new ArrayList<>(allowedTypes));
        });
    }

    /**
     * The main node cannot be stored or edited through ExtraDisplayNodes; serializeDisplayNodes
     * skips it the same way.
     */
    public boolean updateShopDisplayNode(String id, ShopDisplayNode node) {
        if (node == null || node.isMain()) {
            return false;
        }

        return this.updateShop(id, (config, path) -> {
            // Any entry with the same Id, ignoring case, is removed before the new one is
            // appended. An edited node therefore moves to the end of the list rather than keeping
            // its place.
            List<Map<?, ?>> nodes = new ArrayList<>(config.getMapList(path + ".ExtraDisplayNodes"));
            nodes.removeIf(entry -> node.getId().equalsIgnoreCase(String.valueOf(entry.get("Id"))));

            Map<String, Object> serialized = new LinkedHashMap<>();
            serialized.put("Id", node.getId());
            // The offset is written in Orient short form, the same format parseDisplayNodes reads
            // back with Orient.deserialize.
            serialized.put("Offset", Orient.of(node.getX(), node.getY(), node.getZ(), node.getYaw(), node.getPitch()).serializeShortForm());
            nodes.add(serialized);
            config.set(path + ".ExtraDisplayNodes", nodes.isEmpty() ? null : nodes);
            config.set(path + ".DisplayNodes", null);
        });
    }

    public boolean removeShopDisplayNode(String id, String nodeId) {
        // A null, blank or "main" node id is rejected before any file is read, and the method
        // returns false.
        if (nodeId == null || nodeId.isBlank() || "main".equalsIgnoreCase(nodeId)) {
            return false;
        }

        return this.updateShop(id, (config, path) -> {
            List<Map<?, ?>> nodes = new ArrayList<>(config.getMapList(path + ".ExtraDisplayNodes"));
            boolean removed = nodes.removeIf(entry -> nodeId.equalsIgnoreCase(String.valueOf(entry.get("Id"))));
            // When no entry matches, the lambda leaves the section untouched. updateShop still
            // saves the file and returns true, since the shop key itself was found.
            if (!removed) {
                return;
            }
            config.set(path + ".ExtraDisplayNodes", nodes.isEmpty() ? null : nodes);
            config.set(path + ".DisplayNodes", null);
        });
    }

    public boolean updateShopFixedCosmetic(String id, Cosmetic cosmetic) {
        if (cosmetic == null) {
            return false;
        }

        // Group and AllowedTypes are cleared because buildShop rejects a shop that sets Group
        // together with Type or Cosmetic. Bundle and Package are cleared because they would take
        // priority over Type and Cosmetic.
        return this.updateShop(id, (config, path) -> {
            config.set(path + ".Group", null);
            config.set(path + ".AllowedTypes", null);
            config.set(path + ".Bundle", null);
            config.set(path + ".Package", null);
            config.set(path + ".Type", cosmetic.getType());
            config.set(path + ".Cosmetic", cosmetic.getId());
        });
    }

    public boolean updateShopFixedBundle(String id, ShopBundle bundle) {
        if (bundle == null) {
            return false;
        }

        // Clears Group, AllowedTypes, Type and Cosmetic so that buildShop sees only a bundle.
        // Package is cleared too so the legacy fallback cannot disagree with Bundle.
        return this.updateShop(id, (config, path) -> {
            config.set(path + ".Group", null);
            config.set(path + ".AllowedTypes", null);
            config.set(path + ".Type", null);
            config.set(path + ".Cosmetic", null);
            config.set(path + ".Bundle", bundle.getId());
            config.set(path + ".Package", null);
        });
    }

    /**
     * Switches a shop to group mode. Every fixed-offer key is removed because buildShop rejects a
     * group shop that still has Type, Cosmetic, Bundle or Package set. The group id is not checked
     * against the loaded groups here; a wrong id makes the shop be skipped on the next load.
     */
    public boolean updateShopGroupedOffer(String id, String groupId, Collection<String> allowedTypes) {
        if (groupId == null || groupId.isBlank()) {
            return false;
        }

        return this.updateShop(id, (config, path) -> {
            config.set(path + ".Group", groupId);
            config.set(path + ".AllowedTypes", allowedTypes == null || allowedTypes.isEmpty() ? null : new ArrayList<>(allowedTypes));
            config.set(path + ".Type", null);
            config.set(path + ".Cosmetic", null);
            config.set(path + ".Bundle", null);
            config.set(path + ".Package", null);
        });
    }

    public boolean updateShopBundleMode(String id, BundleMode mode) {
        return this.updateShop(id, (config, path) -> {
            // A null mode removes the override. buildShop then gets null from
            // parseBundleModeOverride for this shop.
            config.set(path + ".BundleMode", mode == null ? null : mode.name());
            config.set(path + ".PackageMode", null);
        });
    }

    public boolean updateShopStockRules(String id, ShopStockRules stockRules) {
        // saveStock clears the existing Stock section first, so the new rules replace the old ones
        // rather than merging with them.
        return this.updateShop(id, (config, path) -> this.saveStock(config, path, stockRules));
    }

    private void loadShops(File file) {
        MythicConfigImpl config = new MythicConfigImpl(file);

        // Each top-level key is one shop. Entries that buildShop rejects are logged there and left
        // out of the map.
        for (String node : config.getKeys("")) {
            MythicConfig shopConfig = config.getNestedConfig(node);
            ShopNpcDefinition shop = this.buildShop(node, shopConfig);
            if (shop != null) {
                this.shops.put(node.toLowerCase(), shop);
            }
        }
    }

    /**
     * Shared lookup for the update methods. It scans the top-level YAML files, finds the first key
     * equal to the id while ignoring case, lets the updater change that section in place and
     * saves. It stops after the first file that matches. It returns false when the folder, the
     * file list or the key is missing.
     */
    private boolean updateShop(String id, ShopConfigUpdater updater) {
        String normalizedId = id.toLowerCase(Locale.ROOT);
        File configFolder = this.getConfigFolder();
        if (!configFolder.isDirectory()) {
            return false;
        }

        File[] yamlFiles = configFolder.listFiles((dir, name) -> name.endsWith(".yml") || name.endsWith(".yaml"));
        if (yamlFiles == null) {
            return false;
        }

        for (File file : yamlFiles) {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
            String matchedKey = null;
            for (String key : config.getKeys(false)) {
                if (key.equalsIgnoreCase(normalizedId)) {
                    matchedKey = key;
                    break;
                }
            }
            if (matchedKey == null) {
                continue;
            }

            // The updater gets the key as it is spelled in the file, not the lower-cased id, so
            // its writes land in the existing section instead of creating a second one.
            updater.update(config, matchedKey);
            try {
                config.save(file);
                return true;
            } catch (IOException ex) {
                throw new IllegalStateException("Could not update cosmetic shop NPC '" + id + "' in '" + file.getName() + "'.", ex);
            }
        }

        return false;
    }

    private void loadGroups() {
        // With no root configuration nothing is loaded, and every shop that names a group will
        // then be skipped.
        MythicConfig root = this.getPlugin().getConfiguration().getConfig();
        if (root == null) {
            return;
        }

        // Groups under Configuration.Shop.Groups in the main config load first. Pack files loaded
        // after them replace any group with the same id and log a warning.
        this.loadGroupsFromConfig(root.getNestedConfig("Configuration.Shop.Groups"), "config-cosmetics.yml");

        for (Pack pack : MythicBukkit.inst().getPackManager().getPacks()) {
            // Both group file names are read for each pack. Missing files are skipped inside
            // loadGroupsFromFile.
            this.loadGroupsFromFile(pack.getPackFolder("cosmetic-shop-groups.yml"));
            this.loadGroupsFromFile(pack.getPackFolder("cosmetic-groups.yml"));

            File cosmeticsFolder = pack.getPackFolder("cosmetics");
            // The pack's name for warnings is the name of the folder that contains its cosmetics
            // folder.
            String packName = cosmeticsFolder.getParentFile() == null ? "unknown-pack" : cosmeticsFolder.getParentFile().getName();
            this.loadTypedGroupsFromCosmeticsFolder(cosmeticsFolder, packName);
        }
    }

    private void loadGroupsFromFile(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return;
        }

        this.loadGroupsFromConfig(new MythicConfigImpl(file), file.getPath());
    }

    /**
     * Walks the pack's cosmetics folder, including subfolders, and takes only the top-level
     * entries whose Type is shop_group, ignoring case. Any other cosmetic entry in the same files
     * is ignored here.
     */
    private void loadTypedGroupsFromCosmeticsFolder(File cosmeticsFolder, String packName) {
        if (cosmeticsFolder == null || !cosmeticsFolder.exists() || !cosmeticsFolder.isDirectory()) {
            return;
        }

        for (File file : this.getYamlFiles(cosmeticsFolder)) {
            MythicConfigImpl config = new MythicConfigImpl(file);
            for (String node : config.getKeys("")) {
                MythicConfig groupConfig = config.getNestedConfig(node);
                String type = groupConfig.getString("Type", null);
                if (type == null || !type.equalsIgnoreCase("shop_group")) {
                    continue;
                }

                ShopNpcGroup group = this.buildGroup(node, groupConfig);
                if (group == null) {
                    continue;
                }

                // Duplicate detection uses the same Locale.ROOT lower-casing as getGroup, so
                // "Weekly" and "weekly" count as the same group.
                String normalizedId = node.toLowerCase(Locale.ROOT);
                if (this.groups.containsKey(normalizedId)) {
                    Log.warn("Duplicate shop group id '" + node + "' found in " + packName + "/" + this.relativePath(cosmeticsFolder, file) + ". Replacing the previous definition.");
                }
                this.groups.put(normalizedId, group);
            }
        }
    }

    /**
     * The source string only appears in duplicate warnings. Groups that buildGroup rejects are
     * skipped and do not replace an earlier group with the same id.
     */
    private void loadGroupsFromConfig(MythicConfig config, String source) {
        for (String node : config.getKeys("")) {
            MythicConfig groupConfig = config.getNestedConfig(node);
            ShopNpcGroup group = this.buildGroup(node, groupConfig);
            if (group == null) {
                continue;
            }

            String normalizedId = node.toLowerCase(Locale.ROOT);
            if (this.groups.containsKey(normalizedId)) {
                Log.warn("Duplicate shop group id '" + node + "' found in " + source + ". Replacing the previous definition.");
            }
            this.groups.put(normalizedId, group);
        }
    }

    /**
     * Builds a shop in one of three mutually exclusive modes, tried in order: Group, then Bundle
     * or Package, then Type with Cosmetic. Returns null, after a warning, when the location is
     * bad, a reference does not resolve, or modes are mixed. For example, Group: daily plus
     * Cosmetic: x is rejected even if both exist.
     */
    private ShopNpcDefinition buildShop(String id, MythicConfig config) {
        Location location = this.parseLocation(config, "Location");
        if (location == null) {
            Log.warn("Skipping cosmetic shop NPC '" + id + "' because its location is invalid.");
            return null;
        }

        String groupId = config.getString("Group", null);
        // Parsed before the mode is chosen, so every mode can carry its own BundleMode.
        BundleMode bundleMode = this.parseBundleModeOverride(config);
        if (groupId != null && !groupId.isBlank()) {
            String normalizedGroupId = groupId.toLowerCase(Locale.ROOT);
            if (!this.groups.containsKey(normalizedGroupId)) {
                Log.warn("Skipping cosmetic shop NPC '" + id + "' because group '" + groupId + "' was not found.");
                return null;
            }
            if (config.isSet("Type") || config.isSet("Cosmetic") || config.isSet("Bundle") || config.isSet("Package")) {
                Log.warn("Shop NPC '" + id + "' defines both Group and fixed offer fields. Group shops must not also set Type/Cosmetic/Bundle.");
                return null;
            }
            // Only group shops keep AllowedTypes. The other two modes are built with an empty set
            // no matter what the file says.
            Set<String> allowedTypes = this.parseAllowedTypes(id, config.getStringList("AllowedTypes"));
            return new ShopNpcDefinition(id, location, null, null, normalizedGroupId, allowedTypes, bundleMode, this.parseStockRules(config, "Stock"), this.parseDisplayNodes(id, config));
        }

        // Bundle wins over the legacy Package key. Package is only read when Bundle is absent.
        String bundleId = config.getString("Bundle", config.getString("Package", null));
        if (bundleId != null && !bundleId.isBlank()) {
            if (config.isSet("Type") || config.isSet("Cosmetic")) {
                Log.warn("Skipping cosmetic shop NPC '" + id + "' because it defines both Bundle and Type/Cosmetic.");
                return null;
            }

            ShopBundle shopBundle = this.getPlugin().getShopBundles().getBundle(bundleId).orElse(null);
            if (shopBundle == null) {
                Log.warn("Skipping cosmetic shop NPC '" + id + "' because bundle '" + bundleId + "' was not found.");
                return null;
            }
            return new ShopNpcDefinition(id, location, null, shopBundle, null, Set.of(), bundleMode, this.parseStockRules(config, "Stock"), this.parseDisplayNodes(id, config));
        }

        String type = config.getString("Type", null);
        String cosmeticId = config.getString("Cosmetic", null);
        // Type and Cosmetic may be null here; whether one missing still resolves is left to
        // CosmeticUnlocks.findCosmetic, and the shop is skipped if it finds nothing.
        Cosmetic cosmetic = CosmeticUnlocks.findCosmetic(this.getPlugin(), type, cosmeticId).orElse(null);
        if (cosmetic == null) {
            Log.warn("Skipping cosmetic shop NPC '" + id + "' because cosmetic '" + type + ":" + cosmeticId + "' was not found.");
            return null;
        }

        return new ShopNpcDefinition(id, location, cosmetic, null, null, Set.of(), bundleMode, this.parseStockRules(config, "Stock"), this.parseDisplayNodes(id, config));
    }

    /**
     * Reads ExtraDisplayNodes as a list of maps, each with an Id and an Offset in Orient short
     * form. Entries with a missing or unparseable Offset are skipped with a warning and the rest
     * are kept. A missing Id is passed on as null.
     */
    private List<ShopDisplayNode> parseDisplayNodes(String shopId, MythicConfig config) {
        List<MythicConfig> configured = config.getConfigurationList("ExtraDisplayNodes");
        if (configured == null || configured.isEmpty()) {
            return List.of();
        }

        List<ShopDisplayNode> nodes = new ArrayList<>();
        for (MythicConfig entry : configured) {
            String id = entry.getString("Id", null);
            String offsetRaw = entry.getString("Offset", null);
            if (offsetRaw == null || offsetRaw.isBlank()) {
                Log.warn("Ignoring ExtraDisplayNodes entry for shop '" + shopId + "' because Offset is missing.");
                continue;
            }

            // Any exception from Orient.deserialize is caught so that one bad entry does not stop
            // the whole shop from loading.
            try {
                Orient orient = Orient.deserialize(offsetRaw);
                nodes.add(new ShopDisplayNode(
                        id,
                        orient.getLocus().getX(),
                        orient.getLocus().getY(),
                        orient.getLocus().getZ(),
                        orient.getDirection().getYaw(),
                        orient.getDirection().getPitch()
                ));
            } catch (Exception ex) {
                Log.warn("Ignoring ExtraDisplayNodes entry for shop '" + shopId + "' because Offset '" + offsetRaw + "' is invalid.");
            }
        }
        return nodes;
    }

    /**
     * Inverse of parseDisplayNodes. It returns null instead of an empty list so that config.set
     * removes the ExtraDisplayNodes key rather than writing an empty list.
     */
    private List<Map<String, Object>> serializeDisplayNodes(Collection<ShopDisplayNode> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return null;
        }

        List<Map<String, Object>> serialized = new ArrayList<>();
        for (ShopDisplayNode node : nodes) {
            if (node == null || node.isMain()) {
                continue;
            }

            Map<String, Object> map = new LinkedHashMap<>();
            map.put("Id", node.getId());
            map.put("Offset", Orient.of(node.getX(), node.getY(), node.getZ(), node.getYaw(), node.getPitch()).serializeShortForm());
            serialized.add(map);
        }
        return serialized.isEmpty() ? null : serialized;
    }

    /**
     * Keeps only entries that match a registered cosmetic type, comparing both sides upper-cased,
     * so "hat" and "HAT" are the same. Blank entries are skipped silently and unknown ones with a
     * warning. The result is upper-cased.
     */
    private Set<String> parseAllowedTypes(String shopId, Collection<String> rawTypes) {
        Set<String> allowedTypes = new HashSet<>();
        if (rawTypes == null) {
            return allowedTypes;
        }

        Set<String> registeredTypes = new HashSet<>();
        // Registered types are upper-cased once into a set instead of being compared with
        // equalsIgnoreCase for every entry.
        for (String type : this.getPlugin().getCosmetics().getRegisteredTypes()) {
            registeredTypes.add(type.toUpperCase(Locale.ROOT));
        }

        for (String type : rawTypes) {
            if (type == null || type.isBlank()) {
                continue;
            }

            String normalized = type.toUpperCase(Locale.ROOT);
            if (!registeredTypes.contains(normalized)) {
                Log.warn("Ignoring invalid AllowedTypes entry '" + type + "' for shop NPC '" + shopId + "'.");
                continue;
            }

            allowedTypes.add(normalized);
        }
        return allowedTypes;
    }

    /**
     * Missing refresh keys fall back to DAILY on MONDAY at hour 0 and minute 0, and Display falls
     * back to the id. An unrecognised RefreshType or RefreshDay drops the whole group, so shops
     * that name it are skipped later.
     */
    private ShopNpcGroup buildGroup(String id, MythicConfig config) {
        ShopRefreshType refreshType = ShopRefreshType.find(config.getString("RefreshType", "DAILY"));
        if (refreshType == null) {
            Log.warn("Skipping cosmetic shop group '" + id + "' because its RefreshType is invalid.");
            return null;
        }

        String dayName = config.getString("RefreshDay", "MONDAY");
        DayOfWeek refreshDay;
        try {
            refreshDay = DayOfWeek.valueOf(dayName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            Log.warn("Skipping cosmetic shop group '" + id + "' because RefreshDay '" + dayName + "' is invalid.");
            return null;
        }

        // Unlike a shop's AllowedTypes, group AllowedTypes are only upper-cased and not checked
        // against the registered types.
        Set<String> allowedTypes = new HashSet<>();
        for (String type : config.getStringList("AllowedTypes")) {
            if (type != null && !type.isBlank()) {
                allowedTypes.add(type.toUpperCase(Locale.ROOT));
            }
        }

        Set<String> includeCategories = this.parseCategories(id, config.getStringList("IncludeCategories"), "IncludeCategories");
        Set<String> excludeCategories = this.parseCategories(id, config.getStringList("ExcludeCategories"), "ExcludeCategories");
        Set<String> includeCosmetics = this.parseCosmeticIds(id, config.getStringList("IncludeCosmetics"), "IncludeCosmetics");
        Set<String> excludeCosmetics = this.parseCosmeticIds(id, config.getStringList("ExcludeCosmetics"), "ExcludeCosmetics");
        Set<String> includeBundles = this.parseBundleIds(id, config.getStringList("IncludeBundles"), "IncludeBundles");
        Set<String> excludeBundles = this.parseBundleIds(id, config.getStringList("ExcludeBundles"), "ExcludeBundles");

        Map<String, Integer> maxRarities = Maps.newHashMap();
        for (String rarityKey : config.getKeys("MaxRarities")) {
            // -1 is the default for a missing or non-numeric value, so any negative cap is left
            // out rather than stored. A cap of 0 is kept. For example, MaxRarities: {Epic: 2,
            // Rare: -1} gives epic=2 only.
            int cap = config.getInteger("MaxRarities." + rarityKey, -1);
            if (cap < 0) {
                continue;
            }
            maxRarities.put(rarityKey.toLowerCase(Locale.ROOT), cap);
        }

        Map<String, Integer> maxTypes = Maps.newHashMap();
        for (String typeKey : config.getKeys("MaxTypes")) {
            int cap = config.getInteger("MaxTypes." + typeKey, -1);
            if (cap < 0) {
                continue;
            }
            // Type keys are upper-cased and rarity keys lower-cased, following the convention used
            // for stock rules. MaxTypes: {hat: 3} becomes HAT=3.
            maxTypes.put(typeKey.toUpperCase(Locale.ROOT), cap);
        }

        Map<String, Integer> minTypes = Maps.newHashMap();
        for (String typeKey : config.getKeys("MinTypes")) {
            int minimum = config.getInteger("MinTypes." + typeKey, -1);
            if (minimum < 0) {
                continue;
            }
            minTypes.put(typeKey.toUpperCase(Locale.ROOT), minimum);
        }

        return new ShopNpcGroup(
                id,
                config.getString("Display", id),
                refreshType,
                config.getInteger("RefreshHour", 0),
                config.getInteger("RefreshMinute", 0),
                refreshDay,
                this.parseLocation(config, "RefreshHologramLocation"),
                allowedTypes,
                includeCategories,
                excludeCategories,
                includeCosmetics,
                excludeCosmetics,
                includeBundles,
                excludeBundles,
                BundleMode.find(config.getString("BundleMode", config.getString("PackageMode", "DISALLOW"))),
                maxRarities,
                maxTypes,
                minTypes,
                this.parseStockRules(config, "Stock")
        );
    }

    /**
     * Lower-cases each category and keeps it only if the main configuration knows it. The path
     * argument only names the config key in warnings.
     */
    private Set<String> parseCategories(String ownerId, Collection<String> rawCategories, String path) {
        Set<String> categories = new HashSet<>();
        if (rawCategories == null) {
            return categories;
        }

        for (String category : rawCategories) {
            if (category == null || category.isBlank()) {
                continue;
            }
            String normalized = category.toLowerCase(Locale.ROOT);
            if (!this.getPlugin().getConfiguration().hasCategory(normalized)) {
                Log.warn("Ignoring invalid " + path + " entry '" + category + "' for shop group '" + ownerId + "'.");
                continue;
            }
            categories.add(normalized);
        }

        return categories;
    }

    /**
     * Each entry must parse as a ShopCosmeticReference and name a cosmetic that the type's manager
     * knows. Surviving entries are stored in the reference's key() form, not as written.
     */
    private Set<String> parseCosmeticIds(String ownerId, Collection<String> rawIds, String path) {
        Set<String> cosmeticIds = new HashSet<>();
        if (rawIds == null) {
            return cosmeticIds;
        }

        for (String rawId : rawIds) {
            if (rawId == null || rawId.isBlank()) {
                continue;
            }

            Optional<ShopCosmeticReference> maybeReference = ShopCosmeticReference.parse(rawId);
            if (maybeReference.isEmpty()) {
                Log.warn("Ignoring invalid " + path + " entry '" + rawId + "' for shop group '" + ownerId + "'. Expected TYPE.id.");
                continue;
            }

            ShopCosmeticReference cosmeticReference = maybeReference.get();
            if (!this.hasCosmetic(cosmeticReference)) {
                Log.warn("Ignoring unknown " + path + " entry '" + rawId + "' for shop group '" + ownerId + "'.");
                continue;
            }

            cosmeticIds.add(cosmeticReference.key());
        }

        return cosmeticIds;
    }

    /**
     * Bundle ids are lower-cased before the lookup, and the lower-cased form is what is stored.
     */
    private Set<String> parseBundleIds(String ownerId, Collection<String> rawIds, String path) {
        Set<String> bundleIds = new HashSet<>();
        if (rawIds == null) {
            return bundleIds;
        }

        for (String rawId : rawIds) {
            if (rawId == null || rawId.isBlank()) {
                continue;
            }

            String normalized = rawId.toLowerCase(Locale.ROOT);
            if (this.getPlugin().getShopBundles().getBundle(normalized).isEmpty()) {
                Log.warn("Ignoring invalid " + path + " entry '" + rawId + "' for shop group '" + ownerId + "'.");
                continue;
            }
            bundleIds.add(normalized);
        }

        return bundleIds;
    }

    /**
     * False when no manager is registered for the type, or when that manager has no cosmetic with
     * the id.
     */
    private boolean hasCosmetic(ShopCosmeticReference cosmeticReference) {
        return this.getPlugin().getCosmetics().getManager(cosmeticReference.type())
                .flatMap(manager -> manager.getCosmetic(cosmeticReference.id()))
                .isPresent();
    }

    /**
     * Returns null when neither key is set, which tells a shop with no override of its own apart
     * from one that sets DISALLOW explicitly. BundleMode wins over PackageMode.
     */
    private BundleMode parseBundleModeOverride(MythicConfig config) {
        if (!config.isSet("BundleMode") && !config.isSet("PackageMode")) {
            return null;
        }
        return BundleMode.find(config.getString("BundleMode", config.getString("PackageMode", "DISALLOW")));
    }

    /**
     * Stock takes three shapes. "Stock: 5" gives defaultStock 5. "Stock: {HAT: 3}" gives
     * typeStocks HAT=3. "Stock: {HAT: {rare: 1}}" gives typeRarityStocks HAT -> rare=1. A
     * "Default" key holds the value of the level above when deeper keys sit beside it, so
     * "Stock: {Default: 5, HAT: {Default: 3, rare: 1}}" gives all three. Negative or missing
     * values are dropped, type keys are upper-cased and rarity keys lower-cased.
     */
    private ShopStockRules parseStockRules(MythicConfig config, String path) {
        Integer defaultStock = null;
        // A scalar Stock has no child keys. A missing Stock is not set, so defaultStock stays
        // null.
        if (config.isSet(path) && config.getKeys(path).isEmpty()) {
            defaultStock = this.normalizeStock(config.getInteger(path, -1));
        }

        Map<String, Integer> typeStocks = Maps.newHashMap();
        Map<String, Map<String, Integer>> typeRarityStocks = Maps.newHashMap();

        // For a scalar Stock this loop has no keys and does nothing.
        for (String key : config.getKeys(path)) {
            String normalizedType = key.toUpperCase(Locale.ROOT);
            String nestedPath = path + "." + key;
            // A key with no children is a plain number for a whole type, or the top-level Default.
            if (config.getKeys(nestedPath).isEmpty()) {
                Integer stock = this.normalizeStock(config.getInteger(nestedPath, -1));
                // The "Default" match is case-sensitive. "default" would be stored as a type named
                // DEFAULT. A negative Default sets defaultStock to null.
                if ("Default".equals(key)) {
                    defaultStock = stock;
                } else if (stock != null) {
                    typeStocks.put(normalizedType, stock);
                }
                continue;
            }

            Map<String, Integer> rarityStocks = Maps.newHashMap();
            for (String rarityKey : config.getKeys(nestedPath)) {
                Integer stock = this.normalizeStock(config.getInteger(nestedPath + "." + rarityKey, -1));
                // Default inside a type section becomes that type's stock. For example, HAT:
                // {Default: -1, rare: 2} drops the Default and gives only the rarity entry rare=2.
                if (stock != null && "Default".equals(rarityKey)) {
                    typeStocks.put(normalizedType, stock);
                } else if (stock != null) {
                    rarityStocks.put(rarityKey.toLowerCase(Locale.ROOT), stock);
                }
            }

            // A type section whose entries are all negative adds no rarity map at all.
            if (!rarityStocks.isEmpty()) {
                typeRarityStocks.put(normalizedType, rarityStocks);
            }
        }

        return new ShopStockRules(defaultStock, typeStocks, typeRarityStocks);
    }

    private Integer normalizeStock(int stock) {
        // Maps the -1 sentinel, and any other negative, to null so that "not set" survives. 0 is a
        // real stock of zero.
        return stock < 0 ? null : stock;
    }

    private String stringify(Object value) {
        // Leaves null as null instead of turning it into the string "null".
        return value == null ? null : String.valueOf(value);
    }

    private void saveStock(YamlConfiguration config, String path, ShopStockRules stockRules) {
        // The old section is removed first, so rules that are undefined or narrower than before
        // leave no stale keys behind.
        config.set(path + ".Stock", null);
        if (stockRules == null || !stockRules.isDefined()) {
            return;
        }

        // A value that deeper keys sit beside goes under "Default", so the deeper keys do not
        // turn it into a section and drop it.
        boolean nested = !stockRules.getTypeStocks().isEmpty() || !stockRules.getTypeRarityStocks().isEmpty();
        if (stockRules.getDefaultStock() != null) {
            config.set(path + (nested ? ".Stock.Default" : ".Stock"), stockRules.getDefaultStock());
        }

        // A type that also has rarity entries has its stock written to TYPE.Default, because
        // writing TYPE.rare after a plain TYPE value would replace that value with a section. For
        // example, HAT=3 with HAT rare=1 gives Stock.HAT.Default 3 and Stock.HAT.rare 1.
        for (Map.Entry<String, Integer> entry : stockRules.getTypeStocks().entrySet()) {
            String suffix = stockRules.getTypeRarityStocks().containsKey(entry.getKey()) ? ".Default" : "";
            config.set(path + ".Stock." + entry.getKey() + suffix, entry.getValue());
        }

        for (Map.Entry<String, Map<String, Integer>> typeEntry : stockRules.getTypeRarityStocks().entrySet()) {
            for (Map.Entry<String, Integer> rarityEntry : typeEntry.getValue().entrySet()) {
                config.set(path + ".Stock." + typeEntry.getKey() + "." + rarityEntry.getKey(), rarityEntry.getValue());
            }
        }
    }

    /**
     * Accepts either a Point short-form string at the prefix or a section holding World, X, Y, Z,
     * Yaw and Pitch. Missing coordinates default to 0. Returns null when the world is not loaded
     * or the string does not parse. A missing section returns null without a warning, which is how
     * an absent RefreshHologramLocation is handled.
     */
    private Location parseLocation(MythicConfig config, String prefix) {
        String serialized = config.getString(prefix, null);
        if (serialized != null && !serialized.isBlank()) {
            try {
                Point point = Point.deserialize(serialized);
                Location location = point.toLocation();
                // Point.toLocation can give a location with no world when the named world is not
                // loaded. That case is rejected here so shops are never placed in a null world.
                if (location.getWorld() == null) {
                    Log.warn("World '" + point.getPosition().getWorld() + "' not found for shop NPC location " + prefix);
                    return null;
                }
                return location;
            } catch (Exception ex) {
                Log.warn("Invalid serialized shop NPC location '" + serialized + "' for " + prefix + ".");
                return null;
            }
        }

        String worldName = config.getString(prefix + ".World", null);
        if (worldName == null) {
            return null;
        }

        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            Log.warn("World '" + worldName + "' not found for shop NPC location " + prefix);
            return null;
        }

        double x = config.getDouble(prefix + ".X", 0.0);
        double y = config.getDouble(prefix + ".Y", 0.0);
        double z = config.getDouble(prefix + ".Z", 0.0);
        float yaw = (float) config.getDouble(prefix + ".Yaw", 0.0);
        float pitch = (float) config.getDouble(prefix + ".Pitch", 0.0);
        return new Location(world, x, y, z, yaw, pitch);
    }

    private File getConfigFolder() {
        // Resolved under the plugin's Mythic data folder each time it is called, rather than
        // cached.
        return new File(this.getPlugin().getMythicDataFolder(), "config/cosmetics/shops");
    }

    /**
     * The LinkedHashSet keeps the walk order and ignores any file added twice.
     */
    private Collection<File> getYamlFiles(File root) {
        Collection<File> files = new LinkedHashSet<>();
        this.collectYamlFiles(root, files);
        return files;
    }

    /**
     * Walks subfolders depth-first. Extensions are matched case-insensitively, so ".YML" counts. A
     * folder that cannot be listed gives null and is skipped.
     */
    private void collectYamlFiles(File folder, Collection<File> files) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }

        for (File child : children) {
            if (child.isDirectory()) {
                this.collectYamlFiles(child, files);
                continue;
            }

            String name = child.getName().toLowerCase(Locale.ROOT);
            if (name.endsWith(".yml") || name.endsWith(".yaml")) {
                files.add(child);
            }
        }
    }

    /**
     * Both paths are made absolute and normalized before relativize, and backslashes become
     * slashes, so warnings read the same on every OS. For example, root packs/a/cosmetics and file
     * packs/a/cosmetics/x/g.yml give "x/g.yml".
     */
    private String relativePath(File root, File file) {
        return root.toPath().toAbsolutePath().normalize()
                .relativize(file.toPath().toAbsolutePath().normalize())
                .toString()
                .replace('\\', '/');
    }

    /**
     * Runs only when the legacy folder exists and the new one does not. Because the new folder is
     * created before copying, migration is attempted at most once even if some copies fail. Only
     * top-level YAML files are copied, and the legacy files are left in place.
     */
    private void migrateLegacyFolder(File legacyFolder, File newFolder) {
        if (!legacyFolder.exists() || newFolder.exists()) {
            return;
        }

        newFolder.mkdirs();
        File[] legacyFiles = legacyFolder.listFiles((dir, name) -> name.endsWith(".yml") || name.endsWith(".yaml"));
        if (legacyFiles == null) {
            return;
        }

        for (File legacyFile : legacyFiles) {
            try {
                java.nio.file.Files.copy(legacyFile.toPath(), new File(newFolder, legacyFile.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                Log.warn("Could not migrate legacy shop config '" + legacyFile.getName() + "'.");
            }
        }
    }

    @FunctionalInterface
    private interface ShopConfigUpdater {

        void update(YamlConfiguration config, String path);
    }
}
