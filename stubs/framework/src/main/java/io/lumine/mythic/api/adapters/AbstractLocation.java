// Stand-in for the framework's platform-neutral location.
package io.lumine.mythic.api.adapters;

import lombok.Getter;

import org.bukkit.World;

/**
 * A position in a world with a facing. The world is kept as the host's world object.
 */
@Getter
public class AbstractLocation {
    private final World world;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;

    public AbstractLocation(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }
}
