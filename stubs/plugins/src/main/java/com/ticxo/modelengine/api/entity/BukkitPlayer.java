// Stand-in for the ModelEngine API: a model base backed by a player.
package com.ticxo.modelengine.api.entity;

import org.bukkit.entity.Player;

/**
 * A Bukkit base whose original is a player.
 */
public class BukkitPlayer extends BukkitEntity {

    public BukkitPlayer(Player player) {
        super(player);
    }

    @Override
    public Player getOriginal() {
        return (Player) super.getOriginal();
    }
}
