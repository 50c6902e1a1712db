package io.lumine.cosmetics.converter;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.config.Configuration;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.logging.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Converts HMCCosmetics YAML files into MythicCosmetics format.
 *
 * <p><b>HMC slot → MC slot mapping:</b></p>
 * <ul>
 *   <li>{@code HELMET}    → {@code hats/}</li>
 *   <li>{@code BACKPACK}  → {@code backs/}</li>
 *   <li>{@code OFFHAND}   → {@code offhands/}</li>
 *   <li>{@code BALLOON}   → {@code accessories/} (with balloon-specific fields)</li>
 *   <li>{@code CHESTPLATE}, {@code LEGGINGS}, {@code BOOTS}, {@code MAINHAND}
 *       are skipped with a warning (no MC equivalent).</li>
 * </ul>
 *
 * <p>Converted cosmetics are written to {@code MythicMobs/packs/hmc_converted/}.
 * Metadata with no MC equivalent is stored in the cosmetic's
 * {@code Description} lore field so data is not silently discarded.</p>
 */
public class HMCCosmeticsConverter {

    private final MCCosmeticsPlugin plugin;

    // -----------------------------------------------------------------------
    // HMC slot → (MC type, MC config folder)
    // -----------------------------------------------------------------------
    private record SlotMapping(String type, String folder) {}

    /**
     * Insertion order is kept. The map is filled only in the static block and only read
     * afterwards.
     */
    private static final Map<String, SlotMapping> SLOT_MAPPINGS = new LinkedHashMap<>();

    static {
        SLOT_MAPPINGS.put("HELMET",   new SlotMapping("HAT",        "hats"));
        SLOT_MAPPINGS.put("BACKPACK", new SlotMapping("BACK",        "backs"));
        SLOT_MAPPINGS.put("OFFHAND",  new SlotMapping("OFFHAND",     "offhands"));
        SLOT_MAPPINGS.put("BALLOON",  new SlotMapping("ACCESSORY",   "accessories"));
        // CHESTPLATE, LEGGINGS, BOOTS, MAINHAND have no MC slot cleanly — skipped
    }

    /**
     * These slots are listed separately so they log an "unsupported" warning rather than an
     * "unknown slot" one.
     */
    private static final List<String> UNSUPPORTED_SLOTS = List.of(
        "CHESTPLATE", "LEGGINGS", "BOOTS", "MAINHAND"
    );

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------

    public HMCCosmeticsConverter(MCCosmeticsPlugin plugin) {
        this.plugin = plugin;
    }

    // -----------------------------------------------------------------------
    // Entry point
    // -----------------------------------------------------------------------

    /**
     * Checks whether the HMCCosmetics folder exists and converts it if so.
     * Returns without converting if the folder is not present or if the
     * conversion was already marked as complete in the config.
     */
    public void tryConvert() {
        Configuration cfg = this.plugin.getConfiguration();

        // markConverted sets this flag, so conversion runs only once unless the flag is cleared.
        if (cfg.getBoolean("Configuration.Converter.HMCCosmeticsConverted", false)) {
            return;
        }

        // This is a relative path resolved against the server's working directory, not the
        // plugin's data folder. A missing folder is not marked converted, so the check repeats on
        // every call.
        File hmcFolder = new File("plugins/HMCCosmetics/cosmetics");
        if (!hmcFolder.exists() || !hmcFolder.isDirectory()) {
            Log.info("[Converter] No HMCCosmetics cosmetics folder found at plugins/HMCCosmetics/cosmetics. Skipping conversion.");
            return;
        }

        Log.info("[Converter] Found HMCCosmetics cosmetics folder. Starting conversion...");

        // Collect all YAML files recursively
        List<File> yamlFiles = new ArrayList<>();
        this.collectYamlFiles(hmcFolder, yamlFiles);

        if (yamlFiles.isEmpty()) {
            Log.info("[Converter] No YAML files found in HMCCosmetics cosmetics folder. Skipping conversion.");
            // An empty folder is still marked converted, so files added later are ignored while
            // the flag stays set.
            this.markConverted();
            return;
        }

        // Output folder: MythicMobs/packs/hmc_converted/
        File outputPackFolder = new File(MythicBukkit.inst().getDataFolder(), "packs/hmc_converted");

        // Per-type output YAML configs
        Map<String, YamlConfiguration> outputConfigs = new LinkedHashMap<>();

        int converted = 0;
        int skipped = 0;

        for (File file : yamlFiles) {
            YamlConfiguration hmcYaml = YamlConfiguration.loadConfiguration(file);

            // Only top-level keys are read. A key whose value is not a section is skipped without
            // being counted.
            for (String key : hmcYaml.getKeys(false)) {
                ConfigurationSection section = hmcYaml.getConfigurationSection(key);
                if (section == null) continue;

                // The slot is uppercased, so "helmet" matches HELMET.
                String slot = section.getString("slot", "").toUpperCase(Locale.ROOT);

                if (slot.isEmpty()) {
                    Log.warn("[Converter] Cosmetic '" + key + "' in " + file.getName() + " has no slot defined. Skipping.");
                    skipped++;
                    continue;
                }

                if (UNSUPPORTED_SLOTS.contains(slot)) {
                    Log.warn("[Converter] Cosmetic '" + key + "' has unsupported slot '" + slot + "' (no equivalent in MythicCosmetics). Skipping.");
                    skipped++;
                    continue;
                }

                SlotMapping mapping = SLOT_MAPPINGS.get(slot);
                if (mapping == null) {
                    Log.warn("[Converter] Cosmetic '" + key + "' has unknown slot '" + slot + "'. Skipping.");
                    skipped++;
                    continue;
                }

                // One output config per target folder, created on first use. Folders with no
                // converted cosmetics get no file.
                YamlConfiguration outConfig = outputConfigs.computeIfAbsent(mapping.folder(), k -> new YamlConfiguration());

                this.convertCosmetic(key, section, outConfig, mapping, slot);
                converted++;
            }
        }

        // Write all converted output files
        boolean saved = true;
        for (Map.Entry<String, YamlConfiguration> entry : outputConfigs.entrySet()) {
            String folder = entry.getKey();
            YamlConfiguration outConfig = entry.getValue();

            File typeFolder = new File(outputPackFolder, "cosmetics/" + folder);
            if (!typeFolder.exists()) {
                typeFolder.mkdirs();
            }

            // This file is overwritten on each run. A failed save is logged, and conversion is
            // then not marked complete, so the next start tries again.
            File outFile = new File(typeFolder, "hmc_converted.yml");
            try {
                outConfig.save(outFile);
            } catch (IOException ex) {
                Log.error("[Converter] Failed to save converted cosmetics to " + outFile.getAbsolutePath());
                ex.printStackTrace();
                saved = false;
            }
        }
        if (!saved) return;

        Log.info("[Converter] HMCCosmetics conversion complete. Converted: " + converted + ", Skipped: " + skipped);
        Log.info("[Converter] Converted files written to: " + outputPackFolder.getAbsolutePath());
        this.markConverted();
    }

    // -----------------------------------------------------------------------
    // Per-cosmetic conversion
    // -----------------------------------------------------------------------

    private void convertCosmetic(String id, ConfigurationSection hmcSection, YamlConfiguration out, SlotMapping mapping, String hmcSlot) {
        // Core field: Type
        out.set(id + ".Type", mapping.type());

        List<String> descriptionLines = new ArrayList<>();

        // Item section → Display, Material, Icon
        ConfigurationSection item = hmcSection.getConfigurationSection("item");
        if (item != null) {
            // When no name is given, the display name falls back to the cosmetic ID.
            String name = item.getString("name", id);
            out.set(id + ".Display", name);

            String material = item.getString("material", null);
            if (material != null) {
                out.set(id + ".Material", material);
            }

            // -1 means the value is absent; 0 is a valid model value and is written. The number is
            // custom model data, which a plain Icon number gives the menu icon (Model is an item
            // model key).
            int modelData = item.getInt("model-data", -1);
            if (modelData >= 0) {
                out.set(id + ".Icon", modelData);
            }

            // Collect original lore as part of description
            List<String> lore = item.getStringList("lore");
            if (!lore.isEmpty()) {
                descriptionLines.addAll(lore);
            }
        }

        // Permission
        String permission = hmcSection.getString("permission", null);
        if (permission != null) {
            out.set(id + ".Permission", permission);
        }

        // dyeable → Colorable
        boolean dyeable = hmcSection.getBoolean("dyeable", false);
        if (dyeable) {
            out.set(id + ".Colorable", true);
        }

        // Balloon-specific fields
        if (hmcSlot.equals("BALLOON")) {
            this.convertBalloon(id, hmcSection, out, descriptionLines);
        }

        // Backpack-specific info
        if (hmcSlot.equals("BACKPACK")) {
            this.convertBackpack(id, hmcSection, out, descriptionLines);
        }

        // Write description (combined loose notes + original lore) if we have anything
        if (!descriptionLines.isEmpty()) {
            out.set(id + ".Description", descriptionLines);
        }
    }

    private void convertBalloon(String id, ConfigurationSection hmcSection, YamlConfiguration out, List<String> descriptionLines) {
        // model → ModelId
        String model = hmcSection.getString("model", null);
        if (model != null) {
            out.set(id + ".ModelId", model);
            // Set state to 'idle' by default
            out.set(id + ".State", "idle");
        }

        // show-lead → Leashed
        if (hmcSection.contains("show-lead")) {
            out.set(id + ".Leashed", hmcSection.getBoolean("show-lead"));
        }

        // balloon-offset → Offset (String: "x, y, z, yaw, pitch")
        ConfigurationSection offset = hmcSection.getConfigurationSection("balloon-offset");
        if (offset != null) {
            // Missing axes default to 0 and yaw and pitch are always 0. For example, x 0.5 and y 2
            // with no z become "0.5, 2.0, 0.0, 0, 0".
            double x = offset.getDouble("x", 0);
            double y = offset.getDouble("y", 0);
            double z = offset.getDouble("z", 0);
            // MC offset format: "x, y, z, yaw, pitch"
            out.set(id + ".Offset", x + ", " + y + ", " + z + ", 0, 0");
        }

        // dyeable-parts — no direct MC equivalent; add as description note
        List<String> dyeableParts = hmcSection.getStringList("dyeable-parts");
        if (!dyeableParts.isEmpty()) {
            descriptionLines.add("<gray>Note: HMC dyeable-parts (" + String.join(", ", dyeableParts) + ") have no MythicCosmetics equivalent.");
        }
    }

    private void convertBackpack(String id, ConfigurationSection hmcSection, YamlConfiguration out, List<String> descriptionLines) {
        // first-person-item has no visual equivalent — note it
        ConfigurationSection fpItem = hmcSection.getConfigurationSection("firstperson-item");
        if (fpItem != null) {
            String fpMaterial = fpItem.getString("material", null);
            int fpModel = fpItem.getInt("model-data", -1);
            StringBuilder note = new StringBuilder("<gray>Note: HMC first-person item");
            if (fpMaterial != null) {
                note.append(" ").append(fpMaterial);
            }
            if (fpModel >= 0) {
                note.append(" (model-data ").append(fpModel).append(")");
            }
            note.append(" has no MythicCosmetics equivalent.");
            descriptionLines.add(note.toString());
        }

        // height field — no equivalent
        if (hmcSection.contains("height")) {
            descriptionLines.add("<gray>Note: HMC backpack height was " + hmcSection.getInt("height") + " (no MythicCosmetics equivalent).");
        }
    }

    // -----------------------------------------------------------------------
    // Config marking
    // -----------------------------------------------------------------------

    private void markConverted() {
        try {
            // Persist the flag directly in the config file
            File configFile = new File(MythicBukkit.inst().getDataFolder(), "config/config-cosmetics.yml");
            if (configFile.exists()) {
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(configFile);
                yaml.set("Configuration.Converter.HMCCosmeticsConverted", true);
                yaml.save(configFile);
            }
        } catch (IOException ex) {
            Log.error("[Converter] Failed to update config to mark conversion as complete.");
            ex.printStackTrace();
        }
    }

    // -----------------------------------------------------------------------
    // Utility
    // -----------------------------------------------------------------------

    private void collectYamlFiles(File dir, List<File> result) {
        // listFiles returns null for unreadable directories, which are then skipped. Its order is
        // unspecified, so which duplicate ID wins may vary.
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                this.collectYamlFiles(child, result);
            } else {
                String name = child.getName().toLowerCase(Locale.ROOT);
                if (name.endsWith(".yml") || name.endsWith(".yaml")) {
                    result.add(child);
                }
            }
        }
    }
}
