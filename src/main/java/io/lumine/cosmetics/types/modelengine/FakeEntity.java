package io.lumine.cosmetics.types.modelengine;

import com.ticxo.modelengine.api.entity.BukkitPlayer;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.util.VectorRotationUtil;
import io.lumine.mythic.bukkit.utils.serialize.Orient;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * The base an accessory model rides on: it follows its player, shifted by the accessory's offset,
 * which turns with the body (BODY) or with the head, pitch included (HEAD).
 */
public class FakeEntity extends BukkitPlayer {

    private final Orient offset;
    private final ModelAnchor anchor;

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

        float bodyYaw = MCCosmeticsPlugin.inst().getVolatileCodeHandler().getBodyYaw(getOriginal());
        location.add(VectorRotationUtil.rotateOffset(offset, anchor, location, bodyYaw));
        location.setYaw(location.getYaw() + (float) offset.getDirection().getYaw());
        return location;
    }

    public void setCollidableWith(Player player, boolean collidable) {
        // The stand-in keeps no collision, so there is nothing to record.
    }
}
