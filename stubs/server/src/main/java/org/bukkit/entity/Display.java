// Stand-in for the Paper API: a display entity.
package org.bukkit.entity;

public interface Display extends Entity {

    void setBillboard(Billboard billboard);

    org.bukkit.util.Transformation getTransformation();

    void setTransformation(org.bukkit.util.Transformation transformation);

    enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }
}
