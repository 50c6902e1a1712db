// Stand-in for the Paper API: what plugin.yml says about a plug-in.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The name, main class, version, dependencies and commands of a plug-in, read from its plugin.yml. */
public class PluginDescriptionFile implements PluginMeta {

    private final String name;
    private final String main;
    private final String version;
    private final String description;
    private final List<String> depend;
    private final Map<String, Map<String, Object>> commands;

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.description = null;
        this.depend = List.of();
        this.commands = Map.of();
    }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        if (!(loaded instanceof Map<?, ?> map)) {
            // Failures here throw IllegalArgumentException, where Bukkit throws its checked
            // InvalidDescriptionException.
            throw new IllegalArgumentException("plugin.yml is not a map");
        }
        // The name is kept as written, while Bukkit also checks it against its allowed characters
        // and turns spaces into underscores.
        this.name = String.valueOf(require(map, "name"));
        this.main = String.valueOf(require(map, "main"));
        this.version = String.valueOf(require(map, "version"));
        this.description = map.get("description") == null ? null : String.valueOf(map.get("description"));
        this.depend = list(map.get("depend"));
        Map<String, Map<String, Object>> cmds = new LinkedHashMap<>();
        if (map.get("commands") instanceof Map<?, ?> c) {
            for (Map.Entry<?, ?> e : c.entrySet()) {
                Map<String, Object> props = new LinkedHashMap<>();
                if (e.getValue() instanceof Map<?, ?> p) {
                    p.forEach((k, v) -> props.put(String.valueOf(k), v));
                }
                cmds.put(String.valueOf(e.getKey()), props);
            }
        }
        this.commands = cmds;
    }

    private static Object require(Map<?, ?> map, String key) {
        Object value = map.get(key);
        if (value == null) {
            throw new IllegalArgumentException("plugin.yml has no " + key);
        }
        return value;
    }

    /** A YAML value that is a list or a single string, as a list of strings. */
    public static List<String> list(Object value) {
        if (value == null) {
            return List.of();
        }
        if (value instanceof List<?> l) {
            List<String> out = new ArrayList<>();
            l.forEach(o -> out.add(String.valueOf(o)));
            return out;
        }
        // A lone string becomes a one-item list, where Bukkit rejects a dependency entry that is
        // not a list.
        return List.of(String.valueOf(value));
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getDepend() {
        return Collections.unmodifiableList(depend);
    }

    public Map<String, Map<String, Object>> getCommands() {
        return Collections.unmodifiableMap(commands);
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
