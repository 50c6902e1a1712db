// Stand-in for the framework's registry of optional-plug-in hooks.
package io.lumine.mythic.bukkit.compatibility;

import io.lumine.mythic.bukkit.MythicBukkit;

import java.util.Optional;

import org.bukkit.Bukkit;

/**
 * Answers which optional hooks are there, asked at call time: the pack generator is a Bukkit service
 * some plug-in may register; PlaceholderAPI support is there while a plug-in named PlaceholderAPI is
 * enabled.
 */
public class CompatibilityManager {
    private final PlaceholderAPISupport placeholderAPI;

    public CompatibilityManager(MythicBukkit mythic) {
        this.placeholderAPI = new PlaceholderAPISupport(mythic);
    }

    public Optional<CrucibleSupport> getCrucible() {
        return Optional.ofNullable(Bukkit.getServicesManager().load(CrucibleSupport.class));
    }

    public Optional<PlaceholderAPISupport> getPlaceholderAPI() {
        return Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI") ? Optional.of(placeholderAPI) : Optional.empty();
    }
}
