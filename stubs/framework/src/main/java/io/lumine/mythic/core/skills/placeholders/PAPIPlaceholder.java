// Stand-in for the framework's base of `%…%` (PlaceholderAPI) placeholders.
package io.lumine.mythic.core.skills.placeholders;

import lombok.Getter;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

/**
 * A PlaceholderAPI placeholder owned by a plug-in. {@code args} are the parts written after the
 * placeholder's name, split at {@code _}.
 */
public abstract class PAPIPlaceholder<T extends Plugin> {
    @Getter protected final T plugin;

    public PAPIPlaceholder(T plugin) {
        this.plugin = plugin;
    }

    public abstract String onPlaceholderRequest(OfflinePlayer player, String[] args);
}
