/*
 * Stores each player Profile as a JSON file inside the plugin's player data folder, overriding
 * only the file lookup so that every profile slot gets its own file.
 */
package io.lumine.cosmetics.players;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.mythic.bukkit.utils.storage.players.adapters.file.JsonPlayerStorageAdapter;

import java.io.File;

public class CosmeticsJsonPlayerStorageAdapter extends JsonPlayerStorageAdapter<MCCosmeticsPlugin, Profile> {
    /**
     * The plugin reference is kept so the data folder is resolved on each call.
     */
    private final MCCosmeticsPlugin plugin;

    public CosmeticsJsonPlayerStorageAdapter(MCCosmeticsPlugin plugin) {
        super(plugin, Profile.class);
        this.plugin = plugin;
    }

    @Override
    protected File getFile(String uuid, int slot) {
        // For example, slot 0 gives "<uuid>.json", while slot 2 gives "<uuid>-2.json".
        String fileName = slot == 0 ? uuid + ".json" : uuid + "-" + slot + ".json";
        return new File(plugin.getCosmeticsPlayerDataFolder(), fileName);
    }
}
