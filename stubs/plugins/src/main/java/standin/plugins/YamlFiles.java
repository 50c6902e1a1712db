// Stand-in for the optional plug-ins' file reading: their YAML data files as plain maps.
package standin.plugins;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

/**
 * Small helpers over snakeyaml: a file or folder of files as maps of string keys.
 */
public final class YamlFiles {

    private YamlFiles() {}

    /** The file's top-level map; empty when the file is missing, empty or broken (logged). */
    public static Map<String, Object> read(File file, Logger logger) {
        if (!file.isFile()) {
            return Collections.emptyMap();
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object loaded = new Yaml().load(reader);
            return section(loaded);
        } catch (IOException | RuntimeException e) {
            logger.warning("Could not read " + file + ": " + e.getMessage());
            return Collections.emptyMap();
        }
    }

    /** Every .yml/.yaml file in the folder and its subfolders, sorted by path. */
    public static List<File> files(File folder) {
        List<File> found = new ArrayList<>();
        File[] children = folder.listFiles();
        if (children == null) {
            return found;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                found.addAll(files(child));
            } else if (child.getName().endsWith(".yml") || child.getName().endsWith(".yaml")) {
                found.add(child);
            }
        }
        return found;
    }

    /** The value as a map with string keys; anything else gives an empty map. */
    public static Map<String, Object> section(Object value) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (value instanceof Map<?, ?> map) {
            map.forEach((key, entry) -> result.put(String.valueOf(key), entry));
        }
        return result;
    }

    /** The value as a list of strings: a list, one string, or nothing. */
    public static List<String> strings(Object value) {
        List<String> result = new ArrayList<>();
        if (value instanceof List<?> list) {
            list.forEach(entry -> result.add(String.valueOf(entry)));
        } else if (value != null) {
            result.add(String.valueOf(value));
        }
        return result;
    }

    public static double number(Object value, double def) {
        if (value instanceof Number number) {
            return number.doubleValue();
        }
        if (value != null) {
            try {
                return Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException ignored) {
                // falls back to the default below
            }
        }
        return def;
    }
}
