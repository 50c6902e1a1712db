/*
 * Wraps a player as a ModelEngine entity whose reported location can be pinned to a lock point.
 * Movement and looking can each be frozen separately, while the world always follows the live
 * player.
 */
package io.lumine.cosmetics.types.emotes;

import com.ticxo.modelengine.api.entity.BukkitPlayer;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PlayerAnimationEntity extends BukkitPlayer {

    private final Location lockedLocation;
    private final boolean canMove;
    private final boolean canLook;
    private final float lockedYaw;

    public PlayerAnimationEntity(@NotNull final Player player, final Location lockedLocation, final boolean canMove, final boolean canLook) {
        super(player);
        // Cloned, so later changes to the caller's Location do not move the lock point.
        this.lockedLocation = lockedLocation.clone();
        this.canMove = canMove;
        this.canLook = canLook;
        this.lockedYaw = lockedLocation.getYaw();

        // Limits head and body turning to 45 degrees, with a 5-degree stable angle.
        getBodyRotationController().setMaxHeadAngle(45.0f);
        getBodyRotationController().setMaxBodyAngle(45.0f);
        getBodyRotationController().setStableAngle(5.0f);
    }

    /**
     * Position comes from the player when canMove is set, otherwise from the lock point. Yaw and
     * pitch come from the player when canLook is set, otherwise from the lock point. For example,
     * with canMove false and canLook true, the coordinates stay at the lock point while the live
     * yaw and pitch are used.
     */
    @Override
    public Location getLocation() {
        final Location original = getOriginal().getLocation();
        final Location location = canMove ? original.clone() : lockedLocation.clone();
        location.setWorld(original.getWorld());
        location.setYaw(canLook ? original.getYaw() : lockedYaw);
        location.setPitch(canLook ? original.getPitch() : lockedLocation.getPitch());
        return location;
    }
}
