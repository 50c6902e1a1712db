// Stand-in for the Paper API: a configuration section kept in ordered maps.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Values by key in insertion order; a dotted path walks through nested sections; missing values fall back to the defaults. */
public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String path;
    private final String fullPath;

    protected MemorySection() {
        if (!(this instanceof Configuration)) {
            throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        }
        this.path = "";
        this.fullPath = "";
        this.parent = null;
        this.root = (Configuration) this;
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        this.path = path;
        this.parent = parent;
        // Casts the parent to MemorySection, so another ConfigurationSection parent fails with a
        // ClassCastException; Bukkit takes any section and asks it for its root.
        this.root = ((MemorySection) parent).root;
        this.fullPath = parent.getCurrentPath().isEmpty() ? path : parent.getCurrentPath() + "." + path;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> result = new LinkedHashSet<>();
        ConfigurationSection defaults = getDefaultSection();
        if (defaults != null && root.options().copyDefaults()) {
            result.addAll(defaults.getKeys(deep));
        }
        mapChildrenKeys(result, this, deep);
        return result;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        ConfigurationSection defaults = getDefaultSection();
        if (defaults != null && root.options().copyDefaults()) {
            result.putAll(defaults.getValues(deep));
        }
        mapChildrenValues(result, this, deep);
        return result;
    }

    private void mapChildrenKeys(Set<String> output, MemorySection section, boolean deep) {
        for (Map.Entry<String, Object> e : section.map.entrySet()) {
            String key = section == this ? e.getKey() : relative(section) + "." + e.getKey();
            output.add(key);
            if (deep && e.getValue() instanceof MemorySection child) {
                mapChildrenKeys(output, child, true);
            }
        }
    }

    private void mapChildrenValues(Map<String, Object> output, MemorySection section, boolean deep) {
        for (Map.Entry<String, Object> e : section.map.entrySet()) {
            String key = section == this ? e.getKey() : relative(section) + "." + e.getKey();
            output.put(key, e.getValue());
            if (deep && e.getValue() instanceof MemorySection child) {
                mapChildrenValues(output, child, true);
            }
        }
    }

    private String relative(MemorySection section) {
        String mine = getCurrentPath();
        String theirs = section.getCurrentPath();
        return mine.isEmpty() ? theirs : theirs.substring(mine.length() + 1);
    }

    @Override
    public boolean contains(String path) {
        return contains(path, false);
    }

    @Override
    public boolean contains(String path, boolean ignoreDefault) {
        return (ignoreDefault ? get(path, null) : get(path)) != null;
    }

    @Override
    public boolean isSet(String path) {
        // Ignores copyDefaults; Bukkit's isSet falls back to contains, and so counts default
        // values, when the root copies defaults.
        return get(path, null) != null;
    }

    @Override
    public String getCurrentPath() {
        return fullPath;
    }

    @Override
    public String getName() {
        return path;
    }

    @Override
    public ConfigurationSection getParent() {
        return parent;
    }

    @Override
    public ConfigurationSection getDefaultSection() {
        Configuration defaults = root.getDefaults();
        if (defaults == null) {
            return null;
        }
        if (fullPath.isEmpty()) {
            return defaults;
        }
        return defaults.isConfigurationSection(fullPath) ? defaults.getConfigurationSection(fullPath) : null;
    }

    @Override
    public Object get(String path) {
        return get(path, defaultOf(path));
    }

    private Object defaultOf(String path) {
        Configuration defaults = root.getDefaults();
        if (defaults == null) {
            return null;
        }
        String full = fullPath.isEmpty() ? path : fullPath + "." + path;
        return defaults.get(full);
    }

    @Override
    public Object get(String path, Object def) {
        if (path == null) {
            throw new IllegalArgumentException("Path cannot be null");
        }
        if (path.isEmpty()) {
            return this;
        }
        // Splits at a fixed '.'; Bukkit uses the root's configurable path separator, '.' by
        // default.
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object value = map.get(path);
            return value == null ? def : value;
        }
        Object child = map.get(path.substring(0, dot));
        if (child instanceof MemorySection section) {
            return section.get(path.substring(dot + 1), def);
        }
        return def;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            Object child = map.get(head);
            MemorySection section;
            if (child instanceof MemorySection s) {
                section = s;
            } else {
                if (value == null) {
                    return;
                }
                section = (MemorySection) createSection(head);
            }
            section.set(path.substring(dot + 1), value);
            return;
        }
        // An empty path is stored under the key "" here; Bukkit's set rejects an empty path with
        // an IllegalArgumentException.
        if (value == null) {
            map.remove(path);
        } else if (value instanceof Map<?, ?> m) {
            createSection(path, m);
        } else {
            map.put(path, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            Object child = map.get(head);
            ConfigurationSection section = child instanceof MemorySection s ? s : createSection(head);
            return section.createSection(path.substring(dot + 1));
        }
        MemorySection section = new MemorySection(this, path);
        map.put(path, section);
        return section;
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> e : values.entrySet()) {
            if (e.getValue() instanceof Map<?, ?> m) {
                section.createSection(String.valueOf(e.getKey()), m);
            } else {
                section.set(String.valueOf(e.getKey()), e.getValue());
            }
        }
        return section;
    }

    @Override
    public String getString(String path) {
        Object def = defaultOf(path);
        return getString(path, def != null ? def.toString() : null);
    }

    @Override
    public String getString(String path, String def) {
        Object val = get(path, def);
        return val != null && !(val instanceof ConfigurationSection) ? val.toString() : def;
    }

    @Override
    public int getInt(String path) {
        Object def = defaultOf(path);
        return getInt(path, def instanceof Number n ? n.intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        return (int) number(path, def);
    }

    /**
     * A number, or a string that reads as one; otherwise the default.
     */
    private double number(String path, double def) {
        // Also parses strings and converts through double; Bukkit's getInt, getLong and getDouble
        // take only Number values and use intValue or longValue. A string " 12 " gives 12 here but
        // the default there. A Long of 4294967297 gives 1 from Bukkit's getInt but
        // Integer.MAX_VALUE here. A long of 9007199254740993 comes back from getLong as
        // 9007199254740992.
        Object val = get(path, def);
        if (val instanceof Number n) {
            return n.doubleValue();
        }
        if (val instanceof String s) {
            try {
                return Double.parseDouble(s.trim());
            } catch (NumberFormatException ignored) {
                return def;
            }
        }
        return def;
    }

    @Override
    public boolean getBoolean(String path) {
        Object def = defaultOf(path);
        return getBoolean(path, def instanceof Boolean b && b);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object val = get(path, def);
        if (val instanceof Boolean b) {
            return b;
        }
        // Also reads the strings "true" and "false" in any case; Bukkit's getBoolean returns the
        // default for any value that is not a Boolean.
        if (val instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))) {
            return Boolean.parseBoolean(s);
        }
        return def;
    }

    @Override
    public double getDouble(String path) {
        Object def = defaultOf(path);
        return getDouble(path, def instanceof Number n ? n.doubleValue() : 0);
    }

    @Override
    public double getDouble(String path, double def) {
        return number(path, def);
    }

    @Override
    public long getLong(String path) {
        Object def = defaultOf(path);
        return getLong(path, def instanceof Number n ? n.longValue() : 0);
    }

    @Override
    public long getLong(String path, long def) {
        return (long) number(path, def);
    }

    @Override
    public List<?> getList(String path) {
        Object def = defaultOf(path);
        return getList(path, def instanceof List<?> l ? l : null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        Object val = get(path, def);
        return val instanceof List<?> l ? l : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<?> list = getList(path);
        List<String> result = new ArrayList<>();
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    result.add(String.valueOf(o));
                }
            }
        }
        return result;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<?> list = getList(path);
        List<Map<?, ?>> result = new ArrayList<>();
        if (list != null) {
            for (Object o : list) {
                if (o instanceof Map<?, ?> m) {
                    result.add(m);
                }
            }
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object val = get(path, null);
        if (val != null) {
            return val instanceof ConfigurationSection s ? s : null;
        }
        val = get(path);
        return val instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "']";
    }
}
