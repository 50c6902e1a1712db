package io.lumine.cosmetics.types.modelengine;

import com.ticxo.modelengine.api.entity.BukkitPlayer;

import io.lumine.cosmetics.util.VectorRotationUtil;
import io.lumine.mythic.bukkit.utils.serialize.Orient;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * The base an accessory model rides on: it follows its player, shifted by the accessory's offset,
 * which turns with the body (BODY) or with the head, pitch included (HEAD).
 */
public class FakeEntity extends BukkitPlayer {

    private final Orient offset;
    private final ModelAnchor anchor;
    private final Set<UUID> notCollidable = ConcurrentHashMap.newKeySet();

    public FakeEntity(Player player, Orient offset, ModelAnchor anchor) {
        super(player);
        this.offset = offset;
        this.anchor = anchor == null ? ModelAnchor.BODY : anchor;
    }

    @Override
    public Location getLocation() {
        Location location = getOriginal().getLocation().clone();
        if (offset == null) {
            return location;
        }

        Vector base = offset.getLocus().toVector();
        double yaw = Math.toRadians(offset.getDirection().getYaw());
        double pitch = Math.toRadians(offset.getDirection().getPitch());
        Vector rotated;
        if (anchor == ModelAnchor.HEAD) {
            rotated = VectorRotationUtil.rotateYaw(
                    VectorRotationUtil.rotatePitch(base, pitch + Math.toRadians(location.getPitch())),
                    yaw + Math.toRadians(location.getYaw()));
        } else {
            rotated = VectorRotationUtil.rotateYaw(base, yaw + Math.toRadians(location.getYaw()));
        }
        location.add(rotated);
        location.setYaw(location.getYaw() + (float) offset.getDirection().getYaw());
        return location;
    }

    /**
     * Marks whether the model may push or be pushed by this player; the wearer is set to false so
     * their own accessory never blocks them.
     */
    public void setCollidableWith(Player player, boolean collidable) {
        if (collidable) {
            notCollidable.remove(player.getUniqueId());
        } else {
            notCollidable.add(player.getUniqueId());
        }
    }

    public boolean isCollidableWith(Player player) {
        return !notCollidable.contains(player.getUniqueId());
    }
}
