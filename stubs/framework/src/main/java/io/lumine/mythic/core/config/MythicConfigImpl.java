// Stand-in for the framework plug-in's YAML config: a file read with snakeyaml into maps, typed getters, set and save.
package io.lumine.mythic.core.config;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.utils.logging.Log;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

/**
 * A YAML file (or a section of one). The file is read once, when the config is made; nested
 * configs share the same data, so set() on a nested config and save() on any of them write the
 * one file.
 */
public class MythicConfigImpl implements MythicConfig {

    private final File file;
    private final Map<String, Object> root;
    private final String prefix;

    /**
     * Reads the file; a missing or unreadable file gives an empty config (save() creates it).
     */
    public MythicConfigImpl(File file) {
        this(file, read(file), "");
    }

    private MythicConfigImpl(File file, Map<String, Object> root, String prefix) {
        this.file = file;
        this.root = root;
        this.prefix = prefix;
    }

    @Override
    public File getFile() {
        return this.file;
    }

    @Override
    public boolean isSet(String path) {
        return raw(path) != null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return raw(path) instanceof Map;
    }

    @Override
    public String getString(String path, String def) {
        Object value = raw(path);
        if (value == null || value instanceof Map || value instanceof List) {
            return def;
        }
        return String.valueOf(value);
    }

    @Override
    public int getInteger(String path, int def) {
        Object value = raw(path);
        if (value instanceof Number number) {
            return number.intValue();
        }
        if (value instanceof String text) {
            try {
                return (int) Double.parseDouble(text.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    @Override
    public double getDouble(String path, double def) {
        Object value = raw(path);
        if (value instanceof Number number) {
            return number.doubleValue();
        }
        if (value instanceof String text) {
            try {
                return Double.parseDouble(text.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = raw(path);
        if (value instanceof Boolean bool) {
            return bool;
        }
        if (value instanceof String text) {
            if (text.equalsIgnoreCase("true")) {
                return true;
            }
            if (text.equalsIgnoreCase("false")) {
                return false;
            }
        }
        return def;
    }

    @Override
    public List<String> getStringList(String path) {
        Object value = raw(path);
        List<String> list = new ArrayList<>();
        if (value instanceof List<?> items) {
            for (Object item : items) {
                if (item != null && !(item instanceof Map)) {
                    list.add(String.valueOf(item));
                }
            }
        } else if (value != null && !(value instanceof Map)) {
            list.add(String.valueOf(value));
        }
        return list;
    }

    @Override
    public <E extends Enum<E>> E getEnum(String path, Class<E> type, E def) {
        String value = getString(path, null);
        if (value == null) {
            return def;
        }
        try {
            return Enum.valueOf(type, value.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_'));
        } catch (IllegalArgumentException ex) {
            return def;
        }
    }

    @Override
    public Set<String> getKeys(String path) {
        Object value = (path == null || path.isEmpty()) ? section() : raw(path);
        if (value instanceof Map<?, ?> map) {
            Set<String> keys = new LinkedHashSet<>();
            for (Object key : map.keySet()) {
                keys.add(String.valueOf(key));
            }
            return keys;
        }
        return new LinkedHashSet<>();
    }

    @Override
    public MythicConfig getNestedConfig(String path) {
        return new MythicConfigImpl(this.file, this.root, full(path));
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<MythicConfig> getConfigurationList(String path) {
        Object value = raw(path);
        List<MythicConfig> configs = new ArrayList<>();
        if (value instanceof List<?> items) {
            for (Object item : items) {
                if (item instanceof Map<?, ?> map) {
                    configs.add(new MythicConfigImpl(this.file, (Map<String, Object>) normalize(map), ""));
                }
            }
        }
        return configs;
    }

    @Override
    public ConfigSection getRootConfiguration() {
        Map<String, Object> section = section();
        return new ConfigSection(section == null ? Collections.emptyMap() : section);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = full(path).split("\\.");
        Map<String, Object> current = this.root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = current.get(parts[i]);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                current.put(parts[i], child);
            }
            current = (Map<String, Object>) child;
        }
        if (value == null) {
            current.remove(parts[parts.length - 1]);
        } else {
            current.put(parts[parts.length - 1], value);
        }
    }

    @Override
    public void save() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setWidth(4096);
        Yaml yaml = new Yaml(new Representer(options), options);
        try {
            File parent = this.file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                Files.createDirectories(parent.toPath());
            }
            try (Writer writer = Files.newBufferedWriter(this.file.toPath(), StandardCharsets.UTF_8)) {
                yaml.dump(this.root, writer);
            }
        } catch (IOException ex) {
            Log.error("Could not save config " + this.file + ": " + ex.getMessage());
        }
    }

    /**
     * The value at a dotted path below the given map, or null.
     */
    static Object lookup(Map<String, Object> map, String path) {
        if (path == null || path.isEmpty()) {
            return map;
        }
        Object current = map;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> section)) {
                return null;
            }
            current = section.get(part);
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    private Object raw(String path) {
        return lookup(this.root, full(path));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> section() {
        Object value = lookup(this.root, this.prefix);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    private String full(String path) {
        if (path == null || path.isEmpty()) {
            return this.prefix;
        }
        return this.prefix.isEmpty() ? path : this.prefix + "." + path;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> read(File file) {
        if (file == null || !file.isFile()) {
            return new LinkedHashMap<>();
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
            if (loaded instanceof Map<?, ?> map) {
                return (Map<String, Object>) normalize(map);
            }
        } catch (Exception ex) {
            Log.error("Could not read config " + file + ": " + ex.getMessage());
        }
        return new LinkedHashMap<>();
    }

    /**
     * Copies a loaded tree so that every map is a LinkedHashMap with text keys.
     */
    private static Object normalize(Object value) {
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                copy.put(String.valueOf(entry.getKey()), normalize(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof List<?> list) {
            List<Object> copy = new ArrayList<>(list.size());
            for (Object item : list) {
                copy.add(normalize(item));
            }
            return copy;
        }
        return value;
    }
}
