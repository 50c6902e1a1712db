// Stand-in for the Paper API: a display entity.
package org.bukkit.entity;

import org.bukkit.Color;

public interface Display extends Entity {

    Billboard getBillboard();

    void setBillboard(Billboard billboard);

    float getViewRange();

    void setViewRange(float range);

    org.bukkit.util.Transformation getTransformation();

    void setTransformation(org.bukkit.util.Transformation transformation);

    Color getGlowColorOverride();

    void setGlowColorOverride(Color color);

    enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }
}
