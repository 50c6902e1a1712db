package io.lumine.cosmetics.nms.cosmetic;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * A version helper for one kind of cosmetic. The version handler hands it every packet that goes
 * through a player's connection.
 */
public interface VolatileCosmeticHelper {

    /**
     * Sees a packet the player sent to the server.
     *
     * @param sender The player whose connection received the packet
     * @param packet The packet
     * @param isCanceled Whether an earlier helper already refused the packet
     * @return false to keep the packet from the server, true to let it through
     */
    boolean read(Player sender, Object packet, boolean isCanceled);

    /**
     * Sees a packet the server sends to a player. Returning null leaves the packet as it is. The
     * packets of a returned list are sent after it, in order (a player's spawn, then their
     * equipment); when the list holds the packet itself, the list is sent in its place, so the
     * packet goes out once, where the list puts it.
     */
    default List<Object> write(Player receiver, Object packet) {
        return null;
    }
}
