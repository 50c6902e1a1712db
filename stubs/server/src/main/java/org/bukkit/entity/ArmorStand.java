// Stand-in for the Paper API: an armour stand.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {

    void setVisible(boolean visible);

    void setMarker(boolean marker);
}
