// Stand-in for the framework's platform-neutral player.
package io.lumine.mythic.api.adapters;

import org.bukkit.entity.Player;

/**
 * Wraps a host player.
 */
public class AbstractPlayer extends AbstractEntity {

    public AbstractPlayer(Player player) {
        super(player);
    }

    @Override
    public Player getBukkitEntity() {
        return (Player) entity;
    }
}
