// Stand-in for the framework plug-in's config-defined menu icon: an icon read from a menu file, with its key and slots.
package io.lumine.mythic.bukkit.utils.menu;

import io.lumine.mythic.api.config.MythicConfig;

import java.util.List;

/**
 * An icon from a menu file's Icons section. Its look comes from the file (Material, Display, Lore,
 * Model); callers add handlers through getBuilder().
 */
public class EditableIcon<T> extends Icon<T> {

    private final String key;
    private final MythicConfig config;
    private final List<Integer> slots;

    EditableIcon(String key, MythicConfig config, List<Integer> slots, IconBuilder<T> builder) {
        super(builder);
        this.key = key;
        this.config = config;
        this.slots = List.copyOf(slots);
    }

    public String getKey() {
        return this.key;
    }

    /**
     * The icon's own section of the menu file.
     */
    public MythicConfig getConfigurationSection() {
        return this.config;
    }

    public List<Integer> getSlots() {
        return this.slots;
    }
}
