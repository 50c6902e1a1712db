// Stand-in for the PlaceholderAPI plug-in: present so that PlaceholderAPI support turns on.
package standin.plugins;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Filling is done by {@link me.clip.placeholderapi.PlaceholderAPI}; nothing to load.
 */
public class PlaceholderAPIPlugin extends JavaPlugin {
}
