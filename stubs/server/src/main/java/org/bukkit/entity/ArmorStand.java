// Stand-in for the Paper API: an armour stand.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {

    boolean isVisible();

    void setVisible(boolean visible);

    boolean isMarker();

    void setMarker(boolean marker);

    boolean isSmall();

    void setSmall(boolean small);

    boolean hasBasePlate();

    void setBasePlate(boolean basePlate);

    boolean hasArms();

    void setArms(boolean arms);
}
