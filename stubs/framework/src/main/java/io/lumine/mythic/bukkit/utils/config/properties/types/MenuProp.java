// Stand-in for the framework plug-in's menu file property: a menu section of a YAML file in a plug-in's data folder.
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.core.config.MythicConfigImpl;

import java.io.File;

import org.bukkit.plugin.Plugin;

/**
 * Points at &lt;plugin data folder&gt;/&lt;path&gt;.yml and its section node (e.g. "Menu"). The file
 * is read afresh for each builder, so edits show after a reload.
 */
public class MenuProp {

    private final Plugin plugin;
    private final String path;
    private final String node;
    private final Object def;

    /**
     * def is kept for callers that pass one; a missing file gives an empty menu.
     */
    public MenuProp(Plugin plugin, String path, String node, Object def) {
        this.plugin = plugin;
        this.path = path;
        this.node = node;
        this.def = def;
    }

    public File getFile() {
        String name = this.path.endsWith(".yml") ? this.path : this.path + ".yml";
        return new File(this.plugin.getDataFolder(), name);
    }

    /**
     * A builder from the file's current contents.
     */
    public <T> EditableMenuBuilder<T> builder() {
        File file = getFile();
        if (!file.isFile()) {
            Log.warn("Menu file " + file.getPath() + " not found" + (this.def == null ? "" : "; " + this.def) + ".");
        }
        MythicConfig config = new MythicConfigImpl(file);
        MythicConfig section = this.node == null || this.node.isEmpty() ? config : config.getNestedConfig(this.node);
        return new EditableMenuBuilder<>(section);
    }
}
