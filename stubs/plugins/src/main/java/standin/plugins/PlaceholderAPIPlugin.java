// Stand-in for the PlaceholderAPI plug-in: present so that PlaceholderAPI support turns on.
package standin.plugins;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import standin.server.ConsoleVerbs;

/**
 * Filling is done by {@link PlaceholderAPI}. The console line {@code papi <player> <text>} prints
 * the text filled for that player (online or not).
 */
public class PlaceholderAPIPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        ConsoleVerbs.register("papi", (sender, rest) -> {
            String[] parts = rest.trim().split(" ", 2);
            if (parts.length < 2) {
                sender.sendMessage("Usage: papi <player> <text>");
                return;
            }
            sender.sendMessage(PlaceholderAPI.setPlaceholders(Bukkit.getOfflinePlayer(parts[0]), parts[1]));
        });
    }

    @Override
    public void onDisable() {
        ConsoleVerbs.unregister("papi");
    }
}
