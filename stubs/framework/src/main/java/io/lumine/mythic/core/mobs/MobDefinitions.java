// Stand-in helper: reads the framework's YAML definition files (mobs, items) from its folder and the packs.
package io.lumine.mythic.core.mobs;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Reads every {@code .yml} file (folders included) of the framework's own folder {@code <Own>} and of
 * each pack's folder {@code <packFolder>}; each top-level key of a file is one definition. A later
 * file or pack defining the same key replaces the earlier one.
 */
public final class MobDefinitions {

    private MobDefinitions() {}

    public static Map<String, Map<String, Object>> load(String ownFolder, String packFolder) {
        Map<String, Map<String, Object>> definitions = new LinkedHashMap<>();
        MythicBukkit mythic = MythicBukkit.inst();
        if (mythic == null) return definitions;
        List<File> roots = new ArrayList<>();
        roots.add(new File(mythic.getDataFolder(), ownFolder));
        if (mythic.getPackManager() != null) {
            for (Pack pack : mythic.getPackManager().getPacks()) {
                File folder = pack.getPackFolder(packFolder);
                if (folder != null) roots.add(folder);
            }
        }
        for (File root : roots) {
            for (File file : ymlFiles(root)) {
                readFile(file, definitions);
            }
        }
        return definitions;
    }

    @SuppressWarnings("unchecked")
    private static void readFile(File file, Map<String, Map<String, Object>> definitions) {
        try (InputStream in = new FileInputStream(file)) {
            Object root = new Yaml().load(in);
            if (!(root instanceof Map<?, ?> map)) return;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (entry.getValue() instanceof Map<?, ?> section) {
                    definitions.put(String.valueOf(entry.getKey()), (Map<String, Object>) section);
                }
            }
        } catch (IOException | RuntimeException ex) {
            MythicLogger.error("Could not read {0}: {1}", file.getPath(), ex.getMessage());
        }
    }

    private static List<File> ymlFiles(File folder) {
        List<File> files = new ArrayList<>();
        File[] children = folder.listFiles();
        if (children == null) return files;
        Arrays.sort(children, Comparator.comparing(File::getName));
        for (File child : children) {
            if (child.isDirectory()) {
                files.addAll(ymlFiles(child));
            } else if (child.getName().endsWith(".yml") || child.getName().endsWith(".yaml")) {
                files.add(child);
            }
        }
        return files;
    }

    /**
     * The value of the first key present, matching keys ignoring case.
     */
    public static Object get(Map<String, Object> section, String... keys) {
        for (String key : keys) {
            for (Map.Entry<String, Object> entry : section.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(key)) return entry.getValue();
            }
        }
        return null;
    }
}
