// Stand-in for the ModelEngine API: hides players behind their models and sends them again.
package com.ticxo.modelengine.api.nms.entity;

import com.ticxo.modelengine.api.ModelEngineAPI;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * A forced-invisible player is hidden from every other player (through Bukkit's per-plug-in
 * hiding, in the name of the ModelEngine plug-in) until it is cleared.
 */
public class EntityHandler {

    private final Set<UUID> forcedInvisible = ConcurrentHashMap.newKeySet();

    public void setForcedInvisible(Player player, boolean invisible) {
        if (invisible) {
            forcedInvisible.add(player.getUniqueId());
        } else {
            forcedInvisible.remove(player.getUniqueId());
        }
        forceSpawn(player);
    }

    public boolean isForcedInvisible(Player player) {
        return forcedInvisible.contains(player.getUniqueId());
    }

    /** Sends the player to every other player again, or hides it if it is forced invisible. */
    public void forceSpawn(Player player) {
        Plugin plugin = ModelEngineAPI.getPlugin();
        if (plugin == null || !plugin.isEnabled()) {
            return;
        }
        boolean hidden = forcedInvisible.contains(player.getUniqueId());
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if (viewer.equals(player)) {
                continue;
            }
            if (hidden) {
                viewer.hidePlayer(plugin, player);
            } else {
                viewer.showPlayer(plugin, player);
            }
        }
    }
}
