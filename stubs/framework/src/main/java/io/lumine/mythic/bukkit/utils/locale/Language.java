// Stand-in for the framework plug-in's message catalogue: YAML messages by dotted key, with {0}-style arguments.
package io.lumine.mythic.bukkit.utils.locale;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.utils.logging.Log;
import io.lumine.mythic.core.config.MythicConfigImpl;

import java.io.File;
import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * Messages come from &lt;plugin data folder&gt;/&lt;folder&gt;/&lt;language&gt;/&lt;name&gt;.yml
 * (e.g. config/lang/en-us/&lt;name&gt;.yml). A key missing there answers the caller's
 * default. Nothing is read until setLanguage or reload runs.
 */
public class Language {

    private final Plugin plugin;
    private final String folder;
    private final String name;
    private String language = "en-us";
    private MythicConfig messages;

    public Language(Plugin plugin, String folder, String name) {
        this.plugin = plugin;
        this.folder = folder;
        this.name = name;
    }

    /**
     * Picks the language (a folder name such as "en-us") and reads its file.
     */
    public void setLanguage(String language) {
        this.language = language;
        reload();
    }

    private File getFile() {
        return new File(new File(new File(this.plugin.getDataFolder(), this.folder), this.language), this.name + ".yml");
    }

    /**
     * Reads the language file again.
     */
    public void reload() {
        File file = getFile();
        this.messages = new MythicConfigImpl(file);
        if (file.isFile()) {
            Log.info("Loaded language file " + file.getPath());
        }
    }

    /**
     * The message at key (or def when there is none) with {0}, {1}... replaced by the arguments.
     * A list value is joined with new lines.
     */
    public String getString(String key, String def, Object... args) {
        String message = null;
        if (this.messages != null) {
            message = this.messages.getString(key, null);
            if (message == null && this.messages.isSet(key)) {
                List<String> lines = this.messages.getStringList(key);
                message = lines.isEmpty() ? null : String.join("\n", lines);
            }
        }
        if (message == null) {
            message = def;
        }
        if (message == null || args == null) {
            return message;
        }
        for (int i = 0; i < args.length; i++) {
            message = message.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return message;
    }
}
