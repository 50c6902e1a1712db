/*
 * Emote helper whose self-view start, tick and stop hooks do nothing by default, so
 * implementations override only what they need.
 */
package io.lumine.cosmetics.nms.cosmetic;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public interface VolatileEmoteHelper extends VolatileAppliedCosmeticHelper {

    default void startSelfView(Player player, Location cameraLoc) {
    }

    default void tickSelfView(Player player, Location cameraLoc) {
    }

    default void stopSelfView(Player player) {
    }
}
