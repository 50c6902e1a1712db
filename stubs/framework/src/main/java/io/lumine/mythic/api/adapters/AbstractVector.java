// Stand-in for the framework's platform-neutral vector.
package io.lumine.mythic.api.adapters;

import lombok.Getter;

/**
 * A plain x/y/z triple, used for scales and offsets.
 */
@Getter
public class AbstractVector {
    private final double x;
    private final double y;
    private final double z;

    public AbstractVector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
