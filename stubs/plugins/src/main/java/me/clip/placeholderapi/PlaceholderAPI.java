// Stand-in for the PlaceholderAPI API: fills %identifier_params% placeholders in text.
package me.clip.placeholderapi;

import io.lumine.mythic.bukkit.MythicBukkit;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/**
 * The identifiers are those plug-ins registered through the framework's PlaceholderAPI support
 * (the stand-in has no expansions of its own); a placeholder nobody answers is left as written.
 * Nothing is filled while the PlaceholderAPI plug-in is not enabled.
 */
public final class PlaceholderAPI {

    private PlaceholderAPI() {}

    public static String setPlaceholders(OfflinePlayer player, String text) {
        if (text == null || text.indexOf('%') < 0 || MythicBukkit.inst() == null
                || !Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            return text;
        }
        return MythicBukkit.inst().getCompatibility().getPlaceholderAPI()
                .map(support -> support.setPlaceholders(player, text))
                .orElse(text);
    }
}
