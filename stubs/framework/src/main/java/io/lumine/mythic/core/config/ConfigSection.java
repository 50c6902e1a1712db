// Stand-in for the framework plug-in's raw config section: the plain YAML values (maps, lists, scalars) of a section.
package io.lumine.mythic.core.config;

import java.util.Map;

/**
 * Raw access to one section: nested sections come back as Maps, lists as Lists.
 */
public class ConfigSection {

    private final Map<String, Object> values;

    ConfigSection(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * The raw value at a dotted path, or null.
     */
    public Object get(String path) {
        return MythicConfigImpl.lookup(this.values, path);
    }
}
