// Stand-in for the framework plug-in's config interface: typed reads and writes by dotted path.
package io.lumine.mythic.api.config;

import io.lumine.mythic.core.config.ConfigSection;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * A YAML config or one section of it. Paths are dotted ("Configuration.General.EquipDelay") and
 * relative to this section. Getters answer the default when the value is missing or of the
 * wrong kind.
 */
public interface MythicConfig {

    File getFile();

    boolean isSet(String path);

    boolean isConfigurationSection(String path);

    /**
     * A scalar as text; the default for a missing value, a section or a list.
     */
    String getString(String path, String def);

    int getInteger(String path, int def);

    double getDouble(String path, double def);

    boolean getBoolean(String path, boolean def);

    /**
     * A list as text lines (a lone scalar gives one line); an empty list when missing.
     */
    List<String> getStringList(String path);

    <E extends Enum<E>> E getEnum(String path, Class<E> type, E def);

    /**
     * The child keys of the section at path ("" or null for this section), in file order.
     */
    Set<String> getKeys(String path);

    /**
     * The section at path as a config sharing this one's data and file.
     */
    MythicConfig getNestedConfig(String path);

    /**
     * Each map in the list at path as its own config; an empty list when missing.
     */
    List<MythicConfig> getConfigurationList(String path);

    /**
     * This section's raw values.
     */
    ConfigSection getRootConfiguration();

    void set(String path, Object value);

    /**
     * Writes the whole file.
     */
    void save();
}
